/*
 * Binds the confirm-with-comment dialog layout, a LinearLayout root with a message text, a note
 * text and a multi-autocomplete comment field, to typed fields. Both inflate overloads end in
 * bind. bind resolves the three children by id and fails on the first missing id before the
 * private constructor stores them.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class DConfirmCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as MultiAutoCompleteTextView, so callers can attach an adapter and tokenizer to it
   * directly without casting.
   */
  @NonNull
  public final MultiAutoCompleteTextView dccFieldComment;

  @NonNull
  public final TextView dccTextMessage;

  @NonNull
  public final TextView dccTextNote;

  private DConfirmCommentBinding(@NonNull LinearLayout rootView,
      @NonNull MultiAutoCompleteTextView dccFieldComment, @NonNull TextView dccTextMessage,
      @NonNull TextView dccTextNote) {
    this.rootView = rootView;
    this.dccFieldComment = dccFieldComment;
    this.dccTextMessage = dccTextMessage;
    this.dccTextNote = dccTextNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DConfirmCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DConfirmCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so it can build layout params. Attaching happens
    // below through addView, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.d_confirm_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DConfirmCommentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookup order sets which id the error names when more than one is absent. The comment field
      // is checked first.
      id = R.id.dcc_field_comment;
      MultiAutoCompleteTextView dccFieldComment = ViewBindings.findChildViewById(rootView, id);
      if (dccFieldComment == null) {
        break missingId;
      }

      id = R.id.dcc_text_message;
      TextView dccTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (dccTextMessage == null) {
        break missingId;
      }

      id = R.id.dcc_text_note;
      TextView dccTextNote = ViewBindings.findChildViewById(rootView, id);
      if (dccTextNote == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here, after all three lookups have passed.
      return new DConfirmCommentBinding((LinearLayout) rootView, dccFieldComment, dccTextMessage,
          dccTextNote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
