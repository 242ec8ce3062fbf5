/*
 * Binds the site type selection dialog layout to typed fields: a LinearLayout root with two
 * LinearLayout options whose ids name code and URL. Each inflate overload ends in bind. bind finds
 * both options by id and throws naming the first missing one before the private constructor runs.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class DSiteTypeSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dstsLayoutCode;

  @NonNull
  public final LinearLayout dstsLayoutUrl;

  /**
   * Private; bind is the only path here, so both options are non-null in any instance.
   */
  private DSiteTypeSelectBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dstsLayoutCode, @NonNull LinearLayout dstsLayoutUrl) {
    this.rootView = rootView;
    this.dstsLayoutCode = dstsLayoutCode;
    this.dstsLayoutUrl = dstsLayoutUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DSiteTypeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DSiteTypeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only, and attaching is done by addView below. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.d_site_type_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DSiteTypeSelectBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dsts_layout_code;
      LinearLayout dstsLayoutCode = ViewBindings.findChildViewById(rootView, id);
      if (dstsLayoutCode == null) {
        break missingId;
      }

      id = R.id.dsts_layout_url;
      LinearLayout dstsLayoutUrl = ViewBindings.findChildViewById(rootView, id);
      if (dstsLayoutUrl == null) {
        break missingId;
      }

      // The root cast runs last, after both lookups, so a root that has both children but is not a
      // LinearLayout throws ClassCastException here.
      return new DSiteTypeSelectBinding((LinearLayout) rootView, dstsLayoutCode, dstsLayoutUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
