/*
 * Binds the profile details dialog layout to typed fields: a ConstraintLayout root holding a
 * profile image, user and friendly name texts, mute and tune-in/out switches, and a button to view
 * squeaks. Callers use either inflate overload or pass an existing view to bind. bind resolves all
 * six children, throws naming the first absent id, and only then calls the private constructor.
 * The class holds references only; it sets no listeners or values.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class DProfileDetailsBinding implements ViewBinding {
  /**
   * bind casts the received view to ConstraintLayout, so the layout's root must stay that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView friendlyName;

  /**
   * Both switches use the platform android.widget.Switch, so a layout declaring an unrelated
   * switch class under these ids fails with ClassCastException in bind.
   */
  @NonNull
  public final Switch muteSwitch;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final Switch tuneInOutSwitch;

  @NonNull
  public final TextView userName;

  @NonNull
  public final Button viewSqueaksButton;

  private DProfileDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView friendlyName, @NonNull Switch muteSwitch, @NonNull ImageView profileImage,
      @NonNull Switch tuneInOutSwitch, @NonNull TextView userName,
      @NonNull Button viewSqueaksButton) {
    this.rootView = rootView;
    this.friendlyName = friendlyName;
    this.muteSwitch = muteSwitch;
    this.profileImage = profileImage;
    this.tuneInOutSwitch = tuneInOutSwitch;
    this.userName = userName;
    this.viewSqueaksButton = viewSqueaksButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DProfileDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DProfileDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params. The addView below does the
    // attaching, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.d_profile_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DProfileDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Ids are checked in field order. For example, a layout lacking both mute_switch and
      // user_name reports mute_switch.
      id = R.id.friendly_name;
      TextView friendlyName = ViewBindings.findChildViewById(rootView, id);
      if (friendlyName == null) {
        break missingId;
      }

      id = R.id.mute_switch;
      Switch muteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (muteSwitch == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.tune_in_out_switch;
      Switch tuneInOutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tuneInOutSwitch == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.view_squeaks_button;
      Button viewSqueaksButton = ViewBindings.findChildViewById(rootView, id);
      if (viewSqueaksButton == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after every child was found, so a wrong root type
      // surfaces as ClassCastException, never as the missing-view error.
      return new DProfileDetailsBinding((ConstraintLayout) rootView, friendlyName, muteSwitch,
          profileImage, tuneInOutSwitch, userName, viewSqueaksButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
