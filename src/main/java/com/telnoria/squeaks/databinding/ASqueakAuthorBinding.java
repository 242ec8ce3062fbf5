/*
 * Binds the a_squeak_author layout to a root LinearLayout, a ListView, a TextView labelled as the
 * list's empty label and an EditText for the body. inflate creates the views and hands the root to
 * bind. bind finds all three children by ID before constructing the object, and throws on the
 * first one absent. The fields are public and final, so callers use them directly and cannot swap
 * them.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class ASqueakAuthorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView saListReference;

  @NonNull
  public final TextView saListReferenceEmptyLabel;

  @NonNull
  public final EditText squeakAuthorBodyField;

  /**
   * Private; bind is the only caller and passes it views already confirmed non-null.
   */
  private ASqueakAuthorBinding(@NonNull LinearLayout rootView, @NonNull ListView saListReference,
      @NonNull TextView saListReferenceEmptyLabel, @NonNull EditText squeakAuthorBodyField) {
    this.rootView = rootView;
    this.saListReference = saListReference;
    this.saListReferenceEmptyLabel = saListReferenceEmptyLabel;
    this.squeakAuthorBodyField = squeakAuthorBodyField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ASqueakAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root receives no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ASqueakAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here; a given parent only supplies layout parameters, and attachment
    // happens once through addView.
    View root = inflater.inflate(R.layout.a_squeak_author, parent, false);
    // A non-null parent is required when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ASqueakAuthorBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Lookups stop at the first null, leaving id on that view's ID. For example, without the empty
    // label, id ends as R.id.sa_list_reference_empty_label and the body field is not looked up.
    missingId: {
      id = R.id.sa_list_reference;
      // findChildViewById searches the views below rootView, so the root cannot match its own ID.
      ListView saListReference = ViewBindings.findChildViewById(rootView, id);
      if (saListReference == null) {
        break missingId;
      }

      id = R.id.sa_list_reference_empty_label;
      TextView saListReferenceEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (saListReferenceEmptyLabel == null) {
        break missingId;
      }

      id = R.id.squeak_author_body_field;
      EditText squeakAuthorBodyField = ViewBindings.findChildViewById(rootView, id);
      if (squeakAuthorBodyField == null) {
        break missingId;
      }

      // The cast makes a root of any type other than LinearLayout fail with ClassCastException.
      return new ASqueakAuthorBinding((LinearLayout) rootView, saListReference,
          saListReferenceEmptyLabel, squeakAuthorBodyField);
    }
    // Only reached by a break; getResourceName turns the failing numeric ID into the name used in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so a layout lacking one of these views surfaces as an exception at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
