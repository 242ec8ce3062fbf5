/*
 * Wraps the li_settings_site layout so callers reach its root row and five child views through
 * typed final fields instead of repeated id lookups. Both inflate overloads build the view tree
 * and pass it to bind. bind resolves every required child by id and either returns a fully
 * populated instance or throws, naming the first id it could not find. The constructor is private
 * and only bind calls it, so every field is non-null once an instance exists.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class LiSettingsSiteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView lissButtonDelete;

  @NonNull
  public final ImageView lissButtonLoginLogout;

  @NonNull
  public final ImageView lissImageState;

  @NonNull
  public final TextView lissTextSiteName;

  @NonNull
  public final TextView lissTextStatus;

  private LiSettingsSiteBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView lissButtonDelete, @NonNull ImageView lissButtonLoginLogout,
      @NonNull ImageView lissImageState, @NonNull TextView lissTextSiteName,
      @NonNull TextView lissTextStatus) {
    this.rootView = rootView;
    this.lissButtonDelete = lissButtonDelete;
    this.lissButtonLoginLogout = lissButtonLoginLogout;
    this.lissImageState = lissImageState;
    this.lissTextSiteName = lissTextSiteName;
    this.lissTextStatus = lissTextStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiSettingsSiteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are generated for the root, so its layout_ attributes take
    // effect only once it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiSettingsSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent, which is what bind expects; attaching is then done by hand. When attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.li_settings_site, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiSettingsSiteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so a failed check breaks out with id still holding the
    // missing one; checks run in this order, so if several are missing only the first is reported.
    missingId: {
      id = R.id.liss_button_delete;
      ImageView lissButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (lissButtonDelete == null) {
        break missingId;
      }

      id = R.id.liss_button_login_logout;
      ImageView lissButtonLoginLogout = ViewBindings.findChildViewById(rootView, id);
      if (lissButtonLoginLogout == null) {
        break missingId;
      }

      id = R.id.liss_image_state;
      ImageView lissImageState = ViewBindings.findChildViewById(rootView, id);
      if (lissImageState == null) {
        break missingId;
      }

      id = R.id.liss_text_site_name;
      TextView lissTextSiteName = ViewBindings.findChildViewById(rootView, id);
      if (lissTextSiteName == null) {
        break missingId;
      }

      id = R.id.liss_text_status;
      TextView lissTextStatus = ViewBindings.findChildViewById(rootView, id);
      if (lissTextStatus == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, separately from the
      // missing-view error below.
      return new LiSettingsSiteBinding((LinearLayout) rootView, lissButtonDelete,
          lissButtonLoginLogout, lissImageState, lissTextSiteName, lissTextStatus);
    }
    // Turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
