/*
 * Binds the a_site_newedit_host layout to final references for a root LinearLayout, a LinearLayout
 * and a FrameLayout used as buttons, a save Button, four EditText fields for hostname, name,
 * username and password, and a title TextView. The fields mirror ASiteNeweditBinding, except that
 * hostname and name take the place of its code field, and the first view is looked up as
 * a_sites_button_azure rather than a_sites_ne_button_azure. Every path to an instance runs through
 * bind, which needs all eight views present. Otherwise it throws, naming the first ID that failed.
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

public final class ASiteNeweditHostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout aSitesButtonAzure;

  @NonNull
  public final FrameLayout aSitesNeButtonBack;

  @NonNull
  public final Button aSitesNeButtonSave;

  @NonNull
  public final EditText aSitesNeFieldHostname;

  @NonNull
  public final EditText aSitesNeFieldName;

  @NonNull
  public final EditText aSitesNeFieldPassword;

  @NonNull
  public final EditText aSitesNeFieldUsername;

  @NonNull
  public final TextView aSitesNeTextTitle;

  /**
   * Only bind calls this, once all eight lookups have succeeded, so no field here is ever null.
   */
  private ASiteNeweditHostBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout aSitesButtonAzure, @NonNull FrameLayout aSitesNeButtonBack,
      @NonNull Button aSitesNeButtonSave, @NonNull EditText aSitesNeFieldHostname,
      @NonNull EditText aSitesNeFieldName, @NonNull EditText aSitesNeFieldPassword,
      @NonNull EditText aSitesNeFieldUsername, @NonNull TextView aSitesNeTextTitle) {
    this.rootView = rootView;
    this.aSitesButtonAzure = aSitesButtonAzure;
    this.aSitesNeButtonBack = aSitesNeButtonBack;
    this.aSitesNeButtonSave = aSitesNeButtonSave;
    this.aSitesNeFieldHostname = aSitesNeFieldHostname;
    this.aSitesNeFieldName = aSitesNeFieldName;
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
  public static ASiteNeweditHostBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given a container's
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ASiteNeweditHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the parent is used only to build layout
    // parameters, and the explicit addView below does the single attach.
    View root = inflater.inflate(R.layout.a_site_newedit_host, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must supply the
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ASiteNeweditHostBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order and the block is left at the first null. With hostname missing,
    // for instance, id stays R.id.a_sites_ne_field_hostname, and name, password, username and
    // title are never searched for.
    missingId: {
      id = R.id.a_sites_button_azure;
      // This ID lacks the _ne_ part that the other IDs in this layout carry, so the layout must
      // define it under exactly this name.
      LinearLayout aSitesButtonAzure = ViewBindings.findChildViewById(rootView, id);
      if (aSitesButtonAzure == null) {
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

      id = R.id.a_sites_ne_field_hostname;
      EditText aSitesNeFieldHostname = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeFieldHostname == null) {
        break missingId;
      }

      id = R.id.a_sites_ne_field_name;
      EditText aSitesNeFieldName = ViewBindings.findChildViewById(rootView, id);
      if (aSitesNeFieldName == null) {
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

      // rootView must be a LinearLayout for this cast to hold; any other root type raises
      // ClassCastException even though every child was found.
      return new ASiteNeweditHostBinding((LinearLayout) rootView, aSitesButtonAzure,
          aSitesNeButtonBack, aSitesNeButtonSave, aSitesNeFieldHostname, aSitesNeFieldName,
          aSitesNeFieldPassword, aSitesNeFieldUsername, aSitesNeTextTitle);
    }
    // Runs only after a break, when id is the first ID not found; getResourceName gives a readable
    // name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException that carries the missing view's name in its message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
