package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Typed handles to the views of vh_squeak_video, a video attachment and the notice shown while the
 * server still processes it. The root must be a PercentFrameLayout, which callers also use as the
 * video's parent to host its media controller.
 */
public final class VhSqueakVideoBinding implements ViewBinding {
  @NonNull
  private final PercentFrameLayout rootView;

  @NonNull
  public final LinearLayout vhsvLayoutProcessing;

  @NonNull
  public final VideoView vhsvVideo;

  private VhSqueakVideoBinding(@NonNull PercentFrameLayout rootView,
      @NonNull LinearLayout vhsvLayoutProcessing, @NonNull VideoView vhsvVideo) {
    this.rootView = rootView;
    this.vhsvLayoutProcessing = vhsvLayoutProcessing;
    this.vhsvVideo = vhsvVideo;
  }

  @Override
  @NonNull
  public PercentFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhSqueakVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhSqueakVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params.
    View root = inflater.inflate(R.layout.vh_squeak_video, parent, false);
    // A true flag needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhSqueakVideoBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // The two lookups run in field order; the first one missing ends the block, and its id is named
    // in the exception.
    missingId: {
      id = R.id.vhsv_layout_processing;
      LinearLayout vhsvLayoutProcessing = ViewBindings.findChildViewById(rootView, id);
      if (vhsvLayoutProcessing == null) {
        break missingId;
      }

      id = R.id.vhsv_video;
      VideoView vhsvVideo = ViewBindings.findChildViewById(rootView, id);
      if (vhsvVideo == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a PercentFrameLayout.
      return new VhSqueakVideoBinding((PercentFrameLayout) rootView, vhsvLayoutProcessing,
          vhsvVideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
