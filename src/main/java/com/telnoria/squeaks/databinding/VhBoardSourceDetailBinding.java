/*
 * Binds the vh_board_source_detail layout, for which no child views are referenced, so the binding
 * wraps only its FrameLayout root. inflate builds the tree and passes it to bind. bind null-checks
 * and casts the root before calling the private constructor.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telnoria.squeaks.R;

public final class VhBoardSourceDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private VhBoardSourceDetailBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhBoardSourceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhBoardSourceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a given parent only supplies layout params. The addView below
    // attaches the view on request and requires a non-null parent.
    View root = inflater.inflate(R.layout.vh_board_source_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhBoardSourceDetailBinding bind(@NonNull View rootView) {
    // Throws a NullPointerException with the message rootView. A non-null root that is not a
    // FrameLayout passes this check and throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new VhBoardSourceDetailBinding((FrameLayout) rootView);
  }
}
