/*
 * Binds the v_liss_empty layout, for which no child views are referenced, so the binding holds
 * only its LinearLayout root. inflate creates the tree and passes it to bind. bind wraps the tree
 * after a null check and a cast.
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

public final class VLissEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private VLissEmptyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VLissEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VLissEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.v_liss_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VLissEmptyBinding bind(@NonNull View rootView) {
    // Fails fast with a NullPointerException whose message is rootView. A non-null root of a class
    // other than LinearLayout gets past this check and fails at the cast below with
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new VLissEmptyBinding((LinearLayout) rootView);
  }
}
