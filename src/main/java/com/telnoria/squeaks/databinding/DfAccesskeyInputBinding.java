/*
 * Inflates the df_accesskey_input layout, or wraps a view tree already inflated from it, and
 * exposes the root LinearLayout together with the OK button and the access-key text field as
 * public final fields. Both inflate overloads end in bind. bind looks up each required child by id
 * and builds the object only when all are found; otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

@SuppressWarnings("unused")
public final class DfAccesskeyInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dfakiButtonOk;

  @NonNull
  public final EditText dfakiFieldAccesskey;

  /**
   * Private, so an instance can only come from bind, after every child has been found.
   */
  private DfAccesskeyInputBinding(@NonNull LinearLayout rootView, @NonNull Button dfakiButtonOk,
      @NonNull EditText dfakiFieldAccesskey) {
    this.rootView = rootView;
    this.dfakiButtonOk = dfakiButtonOk;
    this.dfakiFieldAccesskey = dfakiFieldAccesskey;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressWarnings("unused")
  public static DfAccesskeyInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DfAccesskeyInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false makes it
    // return the root itself rather than the parent. Attaching is done by hand below, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.df_accesskey_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DfAccesskeyInputBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.dfaki_button_ok;
      Button dfakiButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (dfakiButtonOk == null) {
        break missingId;
      }

      id = R.id.dfaki_field_accesskey;
      EditText dfakiFieldAccesskey = ViewBindings.findChildViewById(rootView, id);
      if (dfakiFieldAccesskey == null) {
        break missingId;
      }

      return new DfAccesskeyInputBinding((LinearLayout) rootView, dfakiButtonOk, dfakiFieldAccesskey);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
