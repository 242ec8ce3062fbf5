/*
 * Wraps a vh_mne_attachment_add tree whose FrameLayout root contains a single ImageView used as an
 * add button. Inflate creates the tree and bind looks up the image, either returning the binding
 * or throwing if the image is absent.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class VhMneAttachmentAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView vhmneaaButtonAdd;

  /**
   * The constructor is private, and bind calls it only after the image lookup succeeded.
   */
  private VhMneAttachmentAddBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView vhmneaaButtonAdd) {
    this.rootView = rootView;
    this.vhmneaaButtonAdd = vhmneaaButtonAdd;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhMneAttachmentAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhMneAttachmentAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the FrameLayout root itself; when
    // attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.vh_mne_attachment_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhMneAttachmentAddBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // With only one lookup, a break always reports the vhmneaa_button_add id.
    missingId: {
      id = R.id.vhmneaa_button_add;
      ImageView vhmneaaButtonAdd = ViewBindings.findChildViewById(rootView, id);
      if (vhmneaaButtonAdd == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout, or ClassCastException is thrown.
      return new VhMneAttachmentAddBinding((FrameLayout) rootView, vhmneaaButtonAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
