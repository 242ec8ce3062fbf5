/*
 * Holds a vh_metric_list_item view tree and direct references to its color icon and to the name,
 * current, target and change text views. The path is inflate, then bind, then the private
 * constructor. Bind throws NullPointerException as soon as any expected child is absent, so a
 * returned object is always complete. It checks the same ids, in the same order, as the alt
 * variant.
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
 * Only bind creates an instance, so a caller never sees a half-filled object.
 */
public final class VhMetricListItemBinding implements ViewBinding {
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

  /**
   * The constructor only stores its arguments; bind has already checked each one against null.
   */
  private VhMetricListItemBinding(@NonNull ConstraintLayout rootView,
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

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent at
   * this point.
   */
  @NonNull
  public static VhMetricListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhMetricListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here; attaching is done separately below, so the inflater
    // returns the layout root and not the parent.
    View root = inflater.inflate(R.layout.vh_metric_list_item, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhMetricListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // When a lookup returns null, the break skips the constructor and goes to the throw. Because
    // id is set before each lookup, the error names that view. For example, if only the target
    // text is missing, all four earlier lookups succeed and the message names the
    // vhmli_text_target id.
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

      // A root that is not a ConstraintLayout fails this cast with ClassCastException instead of
      // the missing-view error.
      return new VhMetricListItemBinding((ConstraintLayout) rootView, vhmliImageColorIcon,
          vhmliTextChange, vhmliTextCurrent, vhmliTextName, vhmliTextTarget);
    }
    // This runs only after a break; it converts the id to its resource name so the exception text
    // names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
