/*
 * Wraps one inflated vh_metric_list_item_alt view tree and holds typed references to its color
 * icon and four text views. Inflate creates the tree and hands it to bind. Bind looks up each
 * child by id and passes the results to the private constructor, or throws on the first one that
 * is absent. The ids are the same ones VhMetricListItemBinding uses, but they are read from a
 * different layout file.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Bind is the only way to get an instance, so each public field refers to a view that was found in
 * the tree.
 */
public final class VhMetricListItemAltBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView vhmliImageColorIcon;

  @NonNull
  public final TextView vhmliTextChange;

  @NonNull
  public final TextView vhmliTextCurrent;

  @NonNull
  public final TextView vhmliTextName;

  @NonNull
  public final TextView vhmliTextTarget;

  private VhMetricListItemAltBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView vhmliImageColorIcon, @NonNull TextView vhmliTextChange,
      @NonNull TextView vhmliTextCurrent, @NonNull TextView vhmliTextName,
      @NonNull TextView vhmliTextTarget) {
    this.rootView = rootView;
    this.vhmliImageColorIcon = vhmliImageColorIcon;
    this.vhmliTextChange = vhmliTextChange;
    this.vhmliTextCurrent = vhmliTextCurrent;
    this.vhmliTextName = vhmliTextName;
    this.vhmliTextTarget = vhmliTextTarget;
  }

  /**
   * The ConstraintLayout return type narrows the View type of the interface method, so callers can
   * use layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhMetricListItemAltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhMetricListItemAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the returned view is the inflated
    // ConstraintLayout itself, which bind needs as its root.
    View root = inflater.inflate(R.layout.vh_metric_list_item_alt, parent, false);
    // A true flag with a null parent fails on the addView call, so callers that attach must supply
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhMetricListItemAltBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Checks run in field order and stop at the first null. The id variable is overwritten before
    // each lookup, so after a break it still holds the id that failed.
    missingId: {
      id = R.id.vhmli_image_color_icon;
      ImageView vhmliImageColorIcon = ViewBindings.findChildViewById(rootView, id);
      if (vhmliImageColorIcon == null) {
        break missingId;
      }

      id = R.id.vhmli_text_change;
      TextView vhmliTextChange = ViewBindings.findChildViewById(rootView, id);
      if (vhmliTextChange == null) {
        break missingId;
      }

      id = R.id.vhmli_text_current;
      TextView vhmliTextCurrent = ViewBindings.findChildViewById(rootView, id);
      if (vhmliTextCurrent == null) {
        break missingId;
      }

      id = R.id.vhmli_text_name;
      TextView vhmliTextName = ViewBindings.findChildViewById(rootView, id);
      if (vhmliTextName == null) {
        break missingId;
      }

      id = R.id.vhmli_text_target;
      TextView vhmliTextTarget = ViewBindings.findChildViewById(rootView, id);
      if (vhmliTextTarget == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; a different root throws
      // ClassCastException here.
      return new VhMetricListItemAltBinding((ConstraintLayout) rootView, vhmliImageColorIcon,
          vhmliTextChange, vhmliTextCurrent, vhmliTextName, vhmliTextTarget);
    }
    // The message carries the full resource name rather than the raw integer, so the missing view
    // can be told apart without looking up the number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
