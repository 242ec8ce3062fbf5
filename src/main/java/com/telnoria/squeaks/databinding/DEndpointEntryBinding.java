/*
 * Binds the endpoint entry dialog layout, a LinearLayout root with a message text and two edit
 * fields for a name and an endpoint, to typed fields. Callers inflate through either overload or
 * bind an existing view. bind finds each child by id, throws naming the first absent one, and only
 * then builds the instance.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class DEndpointEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText deeFieldEndpoint;

  @NonNull
  public final EditText deeFieldName;

  @NonNull
  public final TextView deeTextMessage;

  /**
   * Private, so every instance comes from bind with all three views already checked non-null.
   */
  private DEndpointEntryBinding(@NonNull LinearLayout rootView,
      @NonNull EditText deeFieldEndpoint, @NonNull EditText deeFieldName,
      @NonNull TextView deeTextMessage) {
    this.rootView = rootView;
    this.deeFieldEndpoint = deeFieldEndpoint;
    this.deeFieldName = deeFieldName;
    this.deeTextMessage = deeTextMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root's layout attributes cannot be turned into layout params, and the view
   * comes back detached for the caller to place.
   */
  @NonNull
  public static DEndpointEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DEndpointEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the addView below is the only attach step. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.d_endpoint_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DEndpointEntryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dee_field_endpoint;
      EditText deeFieldEndpoint = ViewBindings.findChildViewById(rootView, id);
      if (deeFieldEndpoint == null) {
        break missingId;
      }

      id = R.id.dee_field_name;
      EditText deeFieldName = ViewBindings.findChildViewById(rootView, id);
      if (deeFieldName == null) {
        break missingId;
      }

      id = R.id.dee_text_message;
      TextView deeTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (deeTextMessage == null) {
        break missingId;
      }

      return new DEndpointEntryBinding((LinearLayout) rootView, deeFieldEndpoint, deeFieldName,
          deeTextMessage);
    }
    // Reached only through a break, so id holds the first id whose lookup returned null. For
    // example, it holds dee_field_name when the endpoint field exists but the name field does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
