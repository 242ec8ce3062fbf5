/*
 * Gives typed access to the views of the f_board_cell layout. Both inflate overloads end in bind,
 * which looks up each required child ID in a fixed order. bind either builds the holder or throws,
 * naming the first ID it could not find. bind casts the root to LinearLayout, so a layout with any
 * other root type fails there. Every field is final and set once, so a holder stays tied to the
 * tree it was bound from.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FBoardCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton fbsButtonDetails;

  @NonNull
  public final ConstraintLayout fbsContentview;

  @NonNull
  public final ImageView fbsIcon;

  @NonNull
  public final ImageView fbsPlay;

  @NonNull
  public final View fbsSeparator;

  @NonNull
  public final TextView fbsTextTimestamp;

  @NonNull
  public final TextView fbsTextTitle;

  @NonNull
  public final ImageView fbsThumbnail;

  /**
   * Private, so instances come only from bind, after all eight lookups have succeeded.
   */
  private FBoardCellBinding(@NonNull LinearLayout rootView, @NonNull ImageButton fbsButtonDetails,
      @NonNull ConstraintLayout fbsContentview, @NonNull ImageView fbsIcon,
      @NonNull ImageView fbsPlay, @NonNull View fbsSeparator, @NonNull TextView fbsTextTimestamp,
      @NonNull TextView fbsTextTitle, @NonNull ImageView fbsThumbnail) {
    this.rootView = rootView;
    this.fbsButtonDetails = fbsButtonDetails;
    this.fbsContentview = fbsContentview;
    this.fbsIcon = fbsIcon;
    this.fbsPlay = fbsPlay;
    this.fbsSeparator = fbsSeparator;
    this.fbsTextTimestamp = fbsTextTimestamp;
    this.fbsTextTitle = fbsTextTitle;
    this.fbsThumbnail = fbsThumbnail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FBoardCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout parameters from,
    // so the caller handles sizing when it adds the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FBoardCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent still lets the root get layout parameters that suit it, while false defers
    // attaching to the explicit addView below; attachToParent true therefore requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.f_board_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FBoardCellBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this block with id still holding the missing ID; reaching
    // the return means every view was found.
    missingId: {
      id = R.id.fbs_button_details;
      ImageButton fbsButtonDetails = ViewBindings.findChildViewById(rootView, id);
      if (fbsButtonDetails == null) {
        break missingId;
      }

      id = R.id.fbs_contentview;
      ConstraintLayout fbsContentview = ViewBindings.findChildViewById(rootView, id);
      if (fbsContentview == null) {
        break missingId;
      }

      id = R.id.fbs_icon;
      ImageView fbsIcon = ViewBindings.findChildViewById(rootView, id);
      if (fbsIcon == null) {
        break missingId;
      }

      id = R.id.fbs_play;
      ImageView fbsPlay = ViewBindings.findChildViewById(rootView, id);
      if (fbsPlay == null) {
        break missingId;
      }

      id = R.id.fbs_separator;
      View fbsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (fbsSeparator == null) {
        break missingId;
      }

      id = R.id.fbs_text_timestamp;
      TextView fbsTextTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (fbsTextTimestamp == null) {
        break missingId;
      }

      id = R.id.fbs_text_title;
      TextView fbsTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (fbsTextTitle == null) {
        break missingId;
      }

      id = R.id.fbs_thumbnail;
      ImageView fbsThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (fbsThumbnail == null) {
        break missingId;
      }

      return new FBoardCellBinding((LinearLayout) rootView, fbsButtonDetails, fbsContentview,
          fbsIcon, fbsPlay, fbsSeparator, fbsTextTimestamp, fbsTextTitle, fbsThumbnail);
    }
    // Example: if fbs_play alone is absent, the first three lookups pass, id stays at
    // R.id.fbs_play, and the message ends with that entry's full resource name, such as one ending
    // in id/fbs_play.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
