/*
 * Wraps a vh_mne_attachment_document tree rooted at a CardView and keeps references to its delete
 * button image, thumbnail image and filename text. Inflate builds the tree and calls bind. Bind
 * checks the three ids in order and builds the binding only if all three are found, otherwise it
 * throws for the first one that is missing.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * An instance is made only by bind, so all three view fields are set whenever one exists.
 */
public final class VhMneAttachmentDocumentBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView vhmneadButtonDelete;

  @NonNull
  public final ImageView vhmneadImageThumbnail;

  @NonNull
  public final TextView vhmneadTextFilename;

  private VhMneAttachmentDocumentBinding(@NonNull CardView rootView,
      @NonNull ImageView vhmneadButtonDelete, @NonNull ImageView vhmneadImageThumbnail,
      @NonNull TextView vhmneadTextFilename) {
    this.rootView = rootView;
    this.vhmneadButtonDelete = vhmneadButtonDelete;
    this.vhmneadImageThumbnail = vhmneadImageThumbnail;
    this.vhmneadTextFilename = vhmneadTextFilename;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the card's layout_ attributes do not become layout params yet.
   */
  @NonNull
  public static VhMneAttachmentDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhMneAttachmentDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching and makes it return the card itself;
    // attaching happens after this only if requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.vh_mne_attachment_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhMneAttachmentDocumentBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each id is stored before its lookup, so after a break the message names the first view not
    // found. For example, if the thumbnail is missing, the delete button passes and the filename
    // is never looked up.
    missingId: {
      id = R.id.vhmnead_button_delete;
      ImageView vhmneadButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (vhmneadButtonDelete == null) {
        break missingId;
      }

      id = R.id.vhmnead_image_thumbnail;
      ImageView vhmneadImageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (vhmneadImageThumbnail == null) {
        break missingId;
      }

      id = R.id.vhmnead_text_filename;
      TextView vhmneadTextFilename = ViewBindings.findChildViewById(rootView, id);
      if (vhmneadTextFilename == null) {
        break missingId;
      }

      // A root that is not a CardView fails this cast with ClassCastException.
      return new VhMneAttachmentDocumentBinding((CardView) rootView, vhmneadButtonDelete,
          vhmneadImageThumbnail, vhmneadTextFilename);
    }
    // getResourceName turns the failing id into its resource name, so the exception text
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
