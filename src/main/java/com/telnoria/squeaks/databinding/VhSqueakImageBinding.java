package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Typed handles to the views of vh_squeak_image, an image attachment with the progress bar shown
 * while it loads. The root must be a FrameLayout.
 */
public final class VhSqueakImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView vhsiImage;

  @NonNull
  public final ProgressBar vhsiProgress;

  private VhSqueakImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView vhsiImage,
      @NonNull ProgressBar vhsiProgress) {
    this.rootView = rootView;
    this.vhsiImage = vhsiImage;
    this.vhsiProgress = vhsiProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhSqueakImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhSqueakImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params.
    View root = inflater.inflate(R.layout.vh_squeak_image, parent, false);
    // A true flag needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhSqueakImageBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // The two lookups run in field order; the first one missing ends the block, and its id is named
    // in the exception.
    missingId: {
      id = R.id.vhsi_image;
      ImageView vhsiImage = ViewBindings.findChildViewById(rootView, id);
      if (vhsiImage == null) {
        break missingId;
      }

      id = R.id.vhsi_progress;
      ProgressBar vhsiProgress = ViewBindings.findChildViewById(rootView, id);
      if (vhsiProgress == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new VhSqueakImageBinding((FrameLayout) rootView, vhsiImage, vhsiProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
