/*
 * Wraps the a_login layout so callers reach its thirteen child views through typed final fields
 * instead of repeated lookups. Either inflate overload builds the view tree and passes its root to
 * bind. bind resolves every child by ID, checks each in turn, and constructs the holder only when
 * all of them are present. The root is kept privately and returned by getRoot, typed as
 * FrameLayout. Once built, the holder never changes, since every field is final and set once in
 * the private constructor.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class ALoginBinding implements ViewBinding {
  /**
   * Top view of the inflated layout. bind casts it to FrameLayout, so a layout whose top element
   * is another type fails there with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout alButtonAzure;

  @NonNull
  public final AppCompatButton alButtonLogin;

  @NonNull
  public final AppCompatButton alButtonReset;

  @NonNull
  public final EditText alEditAccountName;

  @NonNull
  public final EditText alEditPassword;

  @NonNull
  public final ImageView alImageAccountName;

  @NonNull
  public final ImageView alImagePassword;

  @NonNull
  public final ImageView alImageTextLogo;

  @NonNull
  public final LinearLayout alLayoutAccountName;

  @NonNull
  public final LinearLayout alLayoutMain;

  @NonNull
  public final LinearLayout alLayoutPassword;

  @NonNull
  public final AppCompatTextView alTextCopyright;

  /**
   * Held only as a plain View, so any view type carrying the al_view_padding ID satisfies this
   * field.
   */
  @NonNull
  public final View alViewPadding;

  /**
   * Private, so instances come only from bind, which has already checked that every view argument
   * is non-null before calling this.
   */
  private ALoginBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout alButtonAzure,
      @NonNull AppCompatButton alButtonLogin, @NonNull AppCompatButton alButtonReset,
      @NonNull EditText alEditAccountName, @NonNull EditText alEditPassword,
      @NonNull ImageView alImageAccountName, @NonNull ImageView alImagePassword,
      @NonNull ImageView alImageTextLogo, @NonNull LinearLayout alLayoutAccountName,
      @NonNull LinearLayout alLayoutMain, @NonNull LinearLayout alLayoutPassword,
      @NonNull AppCompatTextView alTextCopyright, @NonNull View alViewPadding) {
    this.rootView = rootView;
    this.alButtonAzure = alButtonAzure;
    this.alButtonLogin = alButtonLogin;
    this.alButtonReset = alButtonReset;
    this.alEditAccountName = alEditAccountName;
    this.alEditPassword = alEditPassword;
    this.alImageAccountName = alImageAccountName;
    this.alImagePassword = alImagePassword;
    this.alImageTextLogo = alImageTextLogo;
    this.alLayoutAccountName = alLayoutAccountName;
    this.alLayoutMain = alLayoutMain;
    this.alLayoutPassword = alLayoutPassword;
    this.alTextCopyright = alTextCopyright;
    this.alViewPadding = alViewPadding;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ALoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree. With no parent, the layout params declared on the layout's top
    // element are not applied and the root is added nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ALoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout's own root rather than
    // the parent, and bind needs that root. The parent still supplies layout params. Attaching is
    // then done by hand, so attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.a_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ALoginBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the first missing view.
    int id;
    // A failed check breaks out of this labeled block with id still holding the ID that was being
    // searched, so the code after the block can name it.
    missingId: {
      id = R.id.al_button_azure;
      LinearLayout alButtonAzure = ViewBindings.findChildViewById(rootView, id);
      if (alButtonAzure == null) {
        break missingId;
      }

      id = R.id.al_button_login;
      AppCompatButton alButtonLogin = ViewBindings.findChildViewById(rootView, id);
      if (alButtonLogin == null) {
        break missingId;
      }

      id = R.id.al_button_reset;
      AppCompatButton alButtonReset = ViewBindings.findChildViewById(rootView, id);
      if (alButtonReset == null) {
        break missingId;
      }

      id = R.id.al_edit_account_name;
      EditText alEditAccountName = ViewBindings.findChildViewById(rootView, id);
      if (alEditAccountName == null) {
        break missingId;
      }

      id = R.id.al_edit_password;
      EditText alEditPassword = ViewBindings.findChildViewById(rootView, id);
      if (alEditPassword == null) {
        break missingId;
      }

      id = R.id.al_image_account_name;
      ImageView alImageAccountName = ViewBindings.findChildViewById(rootView, id);
      if (alImageAccountName == null) {
        break missingId;
      }

      id = R.id.al_image_password;
      ImageView alImagePassword = ViewBindings.findChildViewById(rootView, id);
      if (alImagePassword == null) {
        break missingId;
      }

      id = R.id.al_image_text_logo;
      ImageView alImageTextLogo = ViewBindings.findChildViewById(rootView, id);
      if (alImageTextLogo == null) {
        break missingId;
      }

      id = R.id.al_layout_account_name;
      LinearLayout alLayoutAccountName = ViewBindings.findChildViewById(rootView, id);
      if (alLayoutAccountName == null) {
        break missingId;
      }

      id = R.id.al_layout_main;
      LinearLayout alLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (alLayoutMain == null) {
        break missingId;
      }

      id = R.id.al_layout_password;
      LinearLayout alLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (alLayoutPassword == null) {
        break missingId;
      }

      id = R.id.al_text_copyright;
      AppCompatTextView alTextCopyright = ViewBindings.findChildViewById(rootView, id);
      if (alTextCopyright == null) {
        break missingId;
      }

      id = R.id.al_view_padding;
      View alViewPadding = ViewBindings.findChildViewById(rootView, id);
      if (alViewPadding == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The cast assumes the layout's top
      // element is a FrameLayout.
      return new ALoginBinding((FrameLayout) rootView, alButtonAzure, alButtonLogin, alButtonReset,
          alEditAccountName, alEditPassword, alImageAccountName, alImagePassword, alImageTextLogo,
          alLayoutAccountName, alLayoutMain, alLayoutPassword, alTextCopyright, alViewPadding);
    }
    // Example: if al_button_reset is absent, the block exits right after its check with id set to
    // R.id.al_button_reset. getResourceName then yields that ID's full name in package:type/entry
    // form, and the message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
