/*
 * Binds the vh_attachment layout, whose root is a FrameLayout, to eight public typed view fields.
 * inflate builds the tree and forwards it to bind. bind looks up seven required children in a
 * fixed order and uses the root itself for the eighth. The private constructor runs only after
 * every lookup has succeeded, so all fields of an instance are non-null and belong to the same
 * tree.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class VhAttachmentBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the root to that class. A root of any other class
   * throws ClassCastException during bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout cvaLayoutBody;

  @NonNull
  public final TextView cvaTextFilename;

  @NonNull
  public final TextView cvaTextFilesize;

  @NonNull
  public final FrameLayout vhaButtonDownload;

  @NonNull
  public final FrameLayout vhaButtonOpen;

  @NonNull
  public final ImageView vhaImage;

  /**
   * Holds the same object as rootView: bind fills it from the root by a cast, not by a child
   * lookup.
   */
  @NonNull
  public final FrameLayout vhaLayoutRoot;

  @NonNull
  public final LinearLayout vhcLayoutMain;

  private VhAttachmentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout cvaLayoutBody,
      @NonNull TextView cvaTextFilename, @NonNull TextView cvaTextFilesize,
      @NonNull FrameLayout vhaButtonDownload, @NonNull FrameLayout vhaButtonOpen,
      @NonNull ImageView vhaImage, @NonNull FrameLayout vhaLayoutRoot,
      @NonNull LinearLayout vhcLayoutMain) {
    this.rootView = rootView;
    this.cvaLayoutBody = cvaLayoutBody;
    this.cvaTextFilename = cvaTextFilename;
    this.cvaTextFilesize = cvaTextFilesize;
    this.vhaButtonDownload = vhaButtonDownload;
    this.vhaButtonOpen = vhaButtonOpen;
    this.vhaImage = vhaImage;
    this.vhaLayoutRoot = vhaLayoutRoot;
    this.vhcLayoutMain = vhcLayoutMain;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree, because a null parent gives no attachment and no parent-derived
    // layout params. The caller is responsible for adding getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params because attachToRoot is false. addView
    // below attaches the view on request and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.vh_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhAttachmentBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // The checks run in the order listed and each sets id first, so only the first absent child is
    // reported. For example, if cva_text_filesize and vha_image are both missing, the break
    // happens at cva_text_filesize and vha_image is never searched.
    missingId: {
      id = R.id.cva_layout_body;
      LinearLayout cvaLayoutBody = ViewBindings.findChildViewById(rootView, id);
      if (cvaLayoutBody == null) {
        break missingId;
      }

      id = R.id.cva_text_filename;
      TextView cvaTextFilename = ViewBindings.findChildViewById(rootView, id);
      if (cvaTextFilename == null) {
        break missingId;
      }

      id = R.id.cva_text_filesize;
      TextView cvaTextFilesize = ViewBindings.findChildViewById(rootView, id);
      if (cvaTextFilesize == null) {
        break missingId;
      }

      id = R.id.vha_button_download;
      FrameLayout vhaButtonDownload = ViewBindings.findChildViewById(rootView, id);
      if (vhaButtonDownload == null) {
        break missingId;
      }

      id = R.id.vha_button_open;
      FrameLayout vhaButtonOpen = ViewBindings.findChildViewById(rootView, id);
      if (vhaButtonOpen == null) {
        break missingId;
      }

      id = R.id.vha_image;
      ImageView vhaImage = ViewBindings.findChildViewById(rootView, id);
      if (vhaImage == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById searches only below the
      // root. Since no id is set here, this step never leads to the error path.
      FrameLayout vhaLayoutRoot = (FrameLayout) rootView;

      id = R.id.vhc_layout_main;
      LinearLayout vhcLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (vhcLayoutMain == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list. The three FrameLayouts and
      // the two LinearLayouts could be swapped without a compile error, which would point fields
      // at the wrong views.
      return new VhAttachmentBinding((FrameLayout) rootView, cvaLayoutBody, cvaTextFilename,
          cvaTextFilesize, vhaButtonDownload, vhaButtonOpen, vhaImage, vhaLayoutRoot,
          vhcLayoutMain);
    }
    // Reached only after a break. The numeric id is expanded to its full resource name, and the
    // failure is thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
