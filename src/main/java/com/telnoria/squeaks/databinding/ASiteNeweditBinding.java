/*
 * Binds the a_site_newedit layout to typed, final references: a root LinearLayout, a LinearLayout
 * and a FrameLayout used as buttons, a save Button, three EditText fields and a title TextView.
 * Both inflate overloads end in bind. bind resolves every child by ID and only then calls the
 * private constructor, so a returned instance has all seven views set. If any view is absent, bind
 * throws instead of returning a partly filled object.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class ASiteNeweditBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns it typed as LinearLayout rather than
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout aSitesNeButtonAzure;

  @NonNull
  public final FrameLayout aSitesNeButtonBack;

  @NonNull
  public final Button aSitesNeButtonSave;

  @NonNull
  public final EditText aSitesNeFieldCode;

  @NonNull
  public final EditText aSitesNeFieldPassword;

  @NonNull
  public final EditText aSitesNeFieldUsername;

  @NonNull
  public final TextView aSitesNeTextTitle;

  /**
   * Private so that instances come only from bind, after every lookup has passed; it stores the
   * references without checking them again.
   */
  private ASiteNeweditBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout aSitesNeButtonAzure, @NonNull FrameLayout aSitesNeButtonBack,
      @NonNull Button aSitesNeButtonSave, @NonNull EditText aSitesNeFieldCode,
      @NonNull EditText aSitesNeFieldPassword, @NonNull EditText aSitesNeFieldUsername,
      @NonNull TextView aSitesNeTextTitle) {
    this.rootView = rootView;
    this.aSitesNeButtonAzure = aSitesNeButtonAzure;
    this.aSitesNeButtonBack = aSitesNeButtonBack;
    this.aSitesNeButtonSave = aSitesNeButtonSave;
    this.aSitesNeFieldCode = aSitesNeFieldCode;
    this.aSitesNeFieldPassword = aSitesNeFieldPassword;
    this.aSitesNeFieldUsername = aSitesNeFieldUsername;
    this.aSitesNeTextTitle = aSitesNeTextTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ASiteNeweditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container and is attached
    // nowhere, so the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ASiteNeweditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when a parent is given. The parent only
    // shapes the root's layout parameters, and attaching is left to addView below so it happens
    // exactly once.
    View root = inflater.inflate(R.layout.a_site_newedit, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ASiteNeweditBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID that was
    // not found, skipping the later lookups and the constructor. For example, if the save button
    // is absent, id ends as R.id.a_sites_ne_button_save and the three field lookups never run.
    missingId: {
      id = R.id.a_sites_ne_button_azure;
      // findChildViewById searches the views below rootView, so rootView itself is never matched.
      LinearLayout aSitesNeButtonAzure = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeButtonAzure == null) {
        break missingId;
      }

      id = R.id.a_sites_ne_button_back;
      FrameLayout aSitesNeButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeButtonBack == null) {
        break missingId;
      }

      id = R.id.a_sites_ne_button_save;
      Button aSitesNeButtonSave = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeButtonSave == null) {
        break missingId;
      }

      id = R.id.a_sites_ne_field_code;
      EditText aSitesNeFieldCode = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeFieldCode == null) {
        break missingId;
      }

      id = R.id.a_sites_ne_field_password;
      EditText aSitesNeFieldPassword = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeFieldPassword == null) {
        break missingId;
      }

      id = R.id.a_sites_ne_field_username;
      EditText aSitesNeFieldUsername = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeFieldUsername == null) {
        break missingId;
      }

      id = R.id.a_sites_ne_text_title;
      TextView aSitesNeTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeTextTitle == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayout; a root of any other type throws
      // ClassCastException here, after all seven lookups have passed.
      return new ASiteNeweditBinding((LinearLayout) rootView, aSitesNeButtonAzure,
          aSitesNeButtonBack, aSitesNeButtonSave, aSitesNeFieldCode, aSitesNeFieldPassword,
          aSitesNeFieldUsername, aSitesNeTextTitle);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block, but a layout lacking a view fails as
    // soon as it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
