/*
 * Wraps one vh_comment row, resolving its five child views into final fields that callers use to
 * fill in the author, the time, the body and the media list. The inflate overloads build the view
 * tree, and bind then checks that every child exists. bind also casts the root before calling the
 * private constructor, so a returned binding never holds a null view. The RecyclerView field is
 * only a handle here: no adapter or layout manager is set on it.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Typed handles to the views of vh_comment, one comment row: the author portrait, name and
 * timestamp, the body container that receives the comment web view, and the comment's media list.
 */
public final class VhCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout vhcContainerBody;

  @NonNull
  public final ImageView vhcImageProfile;

  @NonNull
  public final RecyclerView vhcRecyclerMedia;

  @NonNull
  public final TextView vhcTextTimestamp;

  @NonNull
  public final TextView vhcTextUsername;

  /**
   * Private, so the only way to get an instance is through bind, which checks each view before the
   * constructor runs.
   */
  private VhCommentBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout vhcContainerBody,
      @NonNull ImageView vhcImageProfile, @NonNull RecyclerView vhcRecyclerMedia,
      @NonNull TextView vhcTextTimestamp, @NonNull TextView vhcTextUsername) {
    this.rootView = rootView;
    this.vhcContainerBody = vhcContainerBody;
    this.vhcImageProfile = vhcImageProfile;
    this.vhcRecyclerMedia = vhcRecyclerMedia;
    this.vhcTextTimestamp = vhcTextTimestamp;
    this.vhcTextUsername = vhcTextUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the row is created detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root's layout_ attributes be resolved against that
    // parent without adding the view yet.
    View root = inflater.inflate(R.layout.vh_comment, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException, so callers that attach
      // must pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhCommentBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // The five lookups run in field order; the first one missing ends the block, and its id is
    // named in the exception.
    missingId: {
      // findChildViewById searches the root's descendants, so these views may sit at any depth
      // below the root.
      id = R.id.vhc_container_body;
      FrameLayout vhcContainerBody = ViewBindings.findChildViewById(rootView, id);
      if (vhcContainerBody == null) {
        break missingId;
      }

      id = R.id.vhc_image_profile;
      ImageView vhcImageProfile = ViewBindings.findChildViewById(rootView, id);
      if (vhcImageProfile == null) {
        break missingId;
      }

      id = R.id.vhc_recycler_media;
      RecyclerView vhcRecyclerMedia = ViewBindings.findChildViewById(rootView, id);
      if (vhcRecyclerMedia == null) {
        break missingId;
      }

      id = R.id.vhc_text_timestamp;
      TextView vhcTextTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (vhcTextTimestamp == null) {
        break missingId;
      }

      id = R.id.vhc_text_username;
      TextView vhcTextUsername = ViewBindings.findChildViewById(rootView, id);
      if (vhcTextUsername == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is changed to anything other than
      // a LinearLayout.
      return new VhCommentBinding((LinearLayout) rootView, vhcContainerBody, vhcImageProfile,
          vhcRecyclerMedia, vhcTextTimestamp, vhcTextUsername);
    }
    // id still holds the failed lookup, so the message names that view, for example
    // "com.telnoria.squeaks:id/vhc_text_username".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
