/*
 * Binds the dr_settings layout, whose root is a ScrollView, to twelve typed child views: five
 * LinearLayout rows used as buttons, a profile image with its progress bar, a logout separator,
 * two SwitchCompat toggles, and two text views for the site name and username. Callers get an
 * instance from either inflate overload or from bind on an existing tree. bind is the only path to
 * the private constructor and checks every child before construction. Fields are final and set
 * once, so the binding keeps pointing to the same views for its lifetime.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

@SuppressWarnings("unused")
public final class DrSettingsBinding implements ViewBinding {
  /**
   * Kept private and typed as ScrollView; getRoot returns it with that type, so callers can use
   * scroll methods without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout drsButtonAbout;

  @NonNull
  public final LinearLayout drsButtonEmail;

  @NonNull
  public final LinearLayout drsButtonLogout;

  @NonNull
  public final LinearLayout drsButtonPush;

  @NonNull
  public final LinearLayout drsButtonReset;

  @NonNull
  public final ImageView drsImageProfile;

  @NonNull
  public final ProgressBar drsProgressProfile;

  /**
   * Typed as a plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View drsSeparatorLogout;

  /**
   * The layout must use SwitchCompat, or a subclass, under this id for the assignment from
   * findChildViewById in bind to succeed.
   */
  @NonNull
  public final SwitchCompat drsSwitchEmail;

  @NonNull
  public final SwitchCompat drsSwitchPush;

  @NonNull
  public final TextView drsTextSiteName;

  @NonNull
  public final TextView drsTextUsername;

  private DrSettingsBinding(@NonNull ScrollView rootView, @NonNull LinearLayout drsButtonAbout,
      @NonNull LinearLayout drsButtonEmail, @NonNull LinearLayout drsButtonLogout,
      @NonNull LinearLayout drsButtonPush, @NonNull LinearLayout drsButtonReset,
      @NonNull ImageView drsImageProfile, @NonNull ProgressBar drsProgressProfile,
      @NonNull View drsSeparatorLogout, @NonNull SwitchCompat drsSwitchEmail,
      @NonNull SwitchCompat drsSwitchPush, @NonNull TextView drsTextSiteName,
      @NonNull TextView drsTextUsername) {
    this.rootView = rootView;
    this.drsButtonAbout = drsButtonAbout;
    this.drsButtonEmail = drsButtonEmail;
    this.drsButtonLogout = drsButtonLogout;
    this.drsButtonPush = drsButtonPush;
    this.drsButtonReset = drsButtonReset;
    this.drsImageProfile = drsImageProfile;
    this.drsProgressProfile = drsProgressProfile;
    this.drsSeparatorLogout = drsSeparatorLogout;
    this.drsSwitchEmail = drsSwitchEmail;
    this.drsSwitchPush = drsSwitchPush;
    this.drsTextSiteName = drsTextSiteName;
    this.drsTextUsername = drsTextUsername;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressWarnings("unused")
  public static DrSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving the root detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false returns the ScrollView itself, not the
    // parent, so bind receives the layout's root. parent must be non-null when attachToParent is
    // true, since addView is called on it.
    View root = inflater.inflate(R.layout.dr_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    // The twelve lookups run in field order, and the first one that returns null stops the rest.
    // With several views absent, only the first in that order, such as drs_button_about, is
    // reported.
    missingId: {
      id = R.id.drs_button_about;
      LinearLayout drsButtonAbout = ViewBindings.findChildViewById(rootView, id);
      if (drsButtonAbout == null) {
        break missingId;
      }

      id = R.id.drs_button_email;
      LinearLayout drsButtonEmail = ViewBindings.findChildViewById(rootView, id);
      if (drsButtonEmail == null) {
        break missingId;
      }

      id = R.id.drs_button_logout;
      LinearLayout drsButtonLogout = ViewBindings.findChildViewById(rootView, id);
      if (drsButtonLogout == null) {
        break missingId;
      }

      id = R.id.drs_button_push;
      LinearLayout drsButtonPush = ViewBindings.findChildViewById(rootView, id);
      if (drsButtonPush == null) {
        break missingId;
      }

      id = R.id.drs_button_reset;
      LinearLayout drsButtonReset = ViewBindings.findChildViewById(rootView, id);
      if (drsButtonReset == null) {
        break missingId;
      }

      id = R.id.drs_image_profile;
      ImageView drsImageProfile = ViewBindings.findChildViewById(rootView, id);
      if (drsImageProfile == null) {
        break missingId;
      }

      id = R.id.drs_progress_profile;
      ProgressBar drsProgressProfile = ViewBindings.findChildViewById(rootView, id);
      if (drsProgressProfile == null) {
        break missingId;
      }

      id = R.id.drs_separator_logout;
      View drsSeparatorLogout = ViewBindings.findChildViewById(rootView, id);
      if (drsSeparatorLogout == null) {
        break missingId;
      }

      id = R.id.drs_switch_email;
      SwitchCompat drsSwitchEmail = ViewBindings.findChildViewById(rootView, id);
      if (drsSwitchEmail == null) {
        break missingId;
      }

      id = R.id.drs_switch_push;
      SwitchCompat drsSwitchPush = ViewBindings.findChildViewById(rootView, id);
      if (drsSwitchPush == null) {
        break missingId;
      }

      id = R.id.drs_text_site_name;
      TextView drsTextSiteName = ViewBindings.findChildViewById(rootView, id);
      if (drsTextSiteName == null) {
        break missingId;
      }

      id = R.id.drs_text_username;
      TextView drsTextUsername = ViewBindings.findChildViewById(rootView, id);
      if (drsTextUsername == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast needs the inflated root to be a
      // ScrollView.
      return new DrSettingsBinding((ScrollView) rootView, drsButtonAbout, drsButtonEmail,
          drsButtonLogout, drsButtonPush, drsButtonReset, drsImageProfile, drsProgressProfile,
          drsSeparatorLogout, drsSwitchEmail, drsSwitchPush, drsTextSiteName, drsTextUsername);
    }
    // id still holds the last lookup attempted, which is the one that failed, e.g.
    // com.telnoria.squeaks:id/drs_switch_push.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
