/*
 * Binds the portrait change dialog layout to typed fields: a LinearLayout root with two
 * LinearLayout children whose ids name camera and storage. Either inflate overload reaches bind.
 * bind resolves both children by id and throws naming the first missing one before building the
 * instance.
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

public final class DPortraitChangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as LinearLayout. The assignment in bind fails with ClassCastException if the layout uses
   * a view class for this id that is not a LinearLayout.
   */
  @NonNull
  public final LinearLayout dpcLayoutCamera;

  @NonNull
  public final LinearLayout dpcLayoutStorage;

  private DPortraitChangeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dpcLayoutCamera, @NonNull LinearLayout dpcLayoutStorage) {
    this.rootView = rootView;
    this.dpcLayoutCamera = dpcLayoutCamera;
    this.dpcLayoutStorage = dpcLayoutStorage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DPortraitChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DPortraitChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root get layout params built by the
    // parent. A true attachToParent then adds it, and needs a non-null parent.
    View root = inflater.inflate(R.layout.d_portrait_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DPortraitChangeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Camera is looked up first, so a layout missing both children reports dpc_layout_camera.
      id = R.id.dpc_layout_camera;
      LinearLayout dpcLayoutCamera = ViewBindings.findChildViewById(rootView, id);
      if (dpcLayoutCamera == null) {
        break missingId;
      }

      id = R.id.dpc_layout_storage;
      LinearLayout dpcLayoutStorage = ViewBindings.findChildViewById(rootView, id);
      if (dpcLayoutStorage == null) {
        break missingId;
      }

      return new DPortraitChangeBinding((LinearLayout) rootView, dpcLayoutCamera, dpcLayoutStorage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
