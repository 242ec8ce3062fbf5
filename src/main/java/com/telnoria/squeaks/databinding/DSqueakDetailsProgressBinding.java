/*
 * Binds a layout with no bound children, only its LinearLayout root, so bind does no id lookups
 * and the binding just gives typed access to that root.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telnoria.squeaks.R;

public final class DSqueakDetailsProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DSqueakDetailsProgressBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DSqueakDetailsProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DSqueakDetailsProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only. Attaching happens through addView below and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.d_squeak_details_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With no children to check, bind fails in only two ways. A null view throws the
   * NullPointerException below naming rootView, and a root that is not a LinearLayout fails the
   * cast.
   */
  @NonNull
  public static DSqueakDetailsProgressBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DSqueakDetailsProgressBinding((LinearLayout) rootView);
  }
}
