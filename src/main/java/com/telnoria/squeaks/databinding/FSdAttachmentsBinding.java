/*
 * Binds the f_sd_attachments layout, a LinearLayout root with a single required RecyclerView, and
 * exposes that recycler as a typed field.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FSdAttachmentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView fsdaRecyclerAttachments;

  private FSdAttachmentsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView fsdaRecyclerAttachments) {
    this.rootView = rootView;
    this.fsdaRecyclerAttachments = fsdaRecyclerAttachments;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching.
   */
  @NonNull
  public static FSdAttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that parent only provides layout params; when attachToParent is
   * true the root is added afterwards, which requires a non-null parent.
   */
  @NonNull
  public static FSdAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_sd_attachments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Succeeds only when fsda_recycler_attachments is found under rootView and rootView is a
   * LinearLayout; otherwise it throws NullPointerException or ClassCastException respectively.
   */
  @NonNull
  public static FSdAttachmentsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing required view can be reported by name.
    int id;
    missingId: {
      id = R.id.fsda_recycler_attachments;
      RecyclerView fsdaRecyclerAttachments = ViewBindings.findChildViewById(rootView, id);
      if (fsdaRecyclerAttachments == null) {
        break missingId;
      }

      return new FSdAttachmentsBinding((LinearLayout) rootView, fsdaRecyclerAttachments);
    }
    // id can only be fsda_recycler_attachments here, since that is the one lookup able to break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
