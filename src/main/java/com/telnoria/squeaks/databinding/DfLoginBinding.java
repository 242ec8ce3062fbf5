/*
 * Ties the df_login layout to typed fields: a root LinearLayout, the login button, and the
 * username and password text fields. inflate builds the view tree and hands it to bind. bind
 * checks the three children in a fixed order (button, password, username) and throws a
 * NullPointerException naming the first one absent, so a returned object always has all fields
 * set.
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
public final class DfLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dflButtonLogin;

  @NonNull
  public final EditText dflFieldPassword;

  @NonNull
  public final EditText dflFieldUsername;

  private DfLoginBinding(@NonNull LinearLayout rootView, @NonNull Button dflButtonLogin,
      @NonNull EditText dflFieldPassword, @NonNull EditText dflFieldUsername) {
    this.rootView = rootView;
    this.dflButtonLogin = dflButtonLogin;
    this.dflFieldPassword = dflFieldPassword;
    this.dflFieldUsername = dflFieldUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressWarnings("unused")
  public static DfLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DfLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.df_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DfLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.dfl_button_login;
      Button dflButtonLogin = ViewBindings.findChildViewById(rootView, id);
      if (dflButtonLogin == null) {
        break missingId;
      }

      id = R.id.dfl_field_password;
      EditText dflFieldPassword = ViewBindings.findChildViewById(rootView, id);
      if (dflFieldPassword == null) {
        break missingId;
      }

      id = R.id.dfl_field_username;
      EditText dflFieldUsername = ViewBindings.findChildViewById(rootView, id);
      if (dflFieldUsername == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type ends in a
      // ClassCastException here rather than in the missing-view error.
      return new DfLoginBinding((LinearLayout) rootView, dflButtonLogin, dflFieldPassword,
          dflFieldUsername);
    }
    // getResourceName gives the full name, e.g. com.telnoria.squeaks:id/dfl_field_password if the
    // password field was the first lookup to fail; the username field is then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
