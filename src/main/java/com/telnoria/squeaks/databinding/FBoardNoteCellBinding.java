/*
 * Exposes the views of the f_board_note_cell layout as final typed fields. These are two
 * ConstraintLayouts, a divider and two TextViews for note text and timestamp. inflate creates the
 * view tree and bind resolves the five IDs in order, throwing on the first absent one. The root
 * must be a LinearLayout.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FBoardNoteCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout noteAttributeBar;

  /**
   * Found beneath rootView by findChildViewById, so it is a different view from the LinearLayout
   * returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout noteCellRoot;

  @NonNull
  public final View noteDivider;

  @NonNull
  public final TextView noteTextView;

  @NonNull
  public final TextView noteTimestamp;

  private FBoardNoteCellBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout noteAttributeBar, @NonNull ConstraintLayout noteCellRoot,
      @NonNull View noteDivider, @NonNull TextView noteTextView, @NonNull TextView noteTimestamp) {
    this.rootView = rootView;
    this.noteAttributeBar = noteAttributeBar;
    this.noteCellRoot = noteCellRoot;
    this.noteDivider = noteDivider;
    this.noteTextView = noteTextView;
    this.noteTimestamp = noteTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FBoardNoteCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for an unattached view with no parent to take layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FBoardNoteCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching waits for the conditional addView.
    View root = inflater.inflate(R.layout.f_board_note_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FBoardNoteCellBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // A break out of this block skips the constructor and leaves id set to the failed lookup.
    missingId: {
      id = R.id.note_attribute_bar;
      ConstraintLayout noteAttributeBar = ViewBindings.findChildViewById(rootView, id);
      if (noteAttributeBar == null) {
        break missingId;
      }

      id = R.id.note_cell_root;
      ConstraintLayout noteCellRoot = ViewBindings.findChildViewById(rootView, id);
      if (noteCellRoot == null) {
        break missingId;
      }

      id = R.id.note_divider;
      View noteDivider = ViewBindings.findChildViewById(rootView, id);
      if (noteDivider == null) {
        break missingId;
      }

      id = R.id.note_text_view;
      TextView noteTextView = ViewBindings.findChildViewById(rootView, id);
      if (noteTextView == null) {
        break missingId;
      }

      id = R.id.note_timestamp;
      TextView noteTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (noteTimestamp == null) {
        break missingId;
      }

      // Casting rootView here means a layout whose root is not a LinearLayout throws
      // ClassCastException even when every child was found.
      return new FBoardNoteCellBinding((LinearLayout) rootView, noteAttributeBar, noteCellRoot,
          noteDivider, noteTextView, noteTimestamp);
    }
    // Example: with note_text_view missing, the lookups stop after note_divider and the message
    // names note_text_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
