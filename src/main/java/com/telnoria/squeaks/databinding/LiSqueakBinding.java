/*
 * Holds typed references to the views of one li_squeak list row so code filling the row avoids
 * repeated findViewById calls. inflate creates the row without attaching it through the inflater
 * and hands it to bind. bind checks fifteen child ids in a fixed order and throws on the first
 * that is absent, so a returned binding always has every field set. One field, lisLayoutMain, is
 * the root itself rather than a looked-up child.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class LiSqueakBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton lisButtonPopupMenu;

  @NonNull
  public final ImageView lisImageAttachments;

  @NonNull
  public final ImageView lisImageComments;

  @NonNull
  public final ImageView lisImagePortrait;

  @NonNull
  public final ImageView lisImageSqueakPinnedIcon;

  @NonNull
  public final ImageView lisImageSqueakStatusIcon;

  @NonNull
  public final RelativeLayout lisLayoutBody;

  @NonNull
  public final LinearLayout lisLayoutBottom;

  /**
   * Always the same object as rootView, because bind fills it by casting the root instead of
   * searching for a child.
   */
  @NonNull
  public final RelativeLayout lisLayoutMain;

  @NonNull
  public final LinearLayout lisLayoutOther;

  @NonNull
  public final TextView lisTextAttachments;

  @NonNull
  public final TextView lisTextBodyLabel;

  @NonNull
  public final TextView lisTextComments;

  @NonNull
  public final TextView lisTextTimestampLabel;

  @NonNull
  public final TextView lisTextUsernameLabel;

  /**
   * Private, so bind is the only way to build an instance and every argument has already been
   * checked for null.
   */
  private LiSqueakBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton lisButtonPopupMenu,
      @NonNull ImageView lisImageAttachments, @NonNull ImageView lisImageComments,
      @NonNull ImageView lisImagePortrait, @NonNull ImageView lisImageSqueakPinnedIcon,
      @NonNull ImageView lisImageSqueakStatusIcon, @NonNull RelativeLayout lisLayoutBody,
      @NonNull LinearLayout lisLayoutBottom, @NonNull RelativeLayout lisLayoutMain,
      @NonNull LinearLayout lisLayoutOther, @NonNull TextView lisTextAttachments,
      @NonNull TextView lisTextBodyLabel, @NonNull TextView lisTextComments,
      @NonNull TextView lisTextTimestampLabel, @NonNull TextView lisTextUsernameLabel) {
    this.rootView = rootView;
    this.lisButtonPopupMenu = lisButtonPopupMenu;
    this.lisImageAttachments = lisImageAttachments;
    this.lisImageComments = lisImageComments;
    this.lisImagePortrait = lisImagePortrait;
    this.lisImageSqueakPinnedIcon = lisImageSqueakPinnedIcon;
    this.lisImageSqueakStatusIcon = lisImageSqueakStatusIcon;
    this.lisLayoutBody = lisLayoutBody;
    this.lisLayoutBottom = lisLayoutBottom;
    this.lisLayoutMain = lisLayoutMain;
    this.lisLayoutOther = lisLayoutOther;
    this.lisTextAttachments = lisTextAttachments;
    this.lisTextBodyLabel = lisTextBodyLabel;
    this.lisTextComments = lisTextComments;
    this.lisTextTimestampLabel = lisTextTimestampLabel;
    this.lisTextUsernameLabel = lisTextUsernameLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiSqueakBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the root gets no parent layout
    // params until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiSqueakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, because the inflater would then return
    // parent instead of the row's root and the cast in bind would fail. Adding the view manually
    // keeps the return value the row itself. A null parent with attachToParent true makes addView
    // throw.
    View root = inflater.inflate(R.layout.li_squeak, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiSqueakBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before looking it up, so breaking out leaves id equal to the first
    // missing view. That id feeds the error message after the block.
    missingId: {
      id = R.id.lis_button_popup_menu;
      // The result is typed by the variable it is assigned to, so a view with this id but a
      // different class raises ClassCastException here rather than returning null.
      ImageButton lisButtonPopupMenu = ViewBindings.findChildViewById(rootView, id);
      if (lisButtonPopupMenu == null) {
        break missingId;
      }

      id = R.id.lis_image_attachments;
      ImageView lisImageAttachments = ViewBindings.findChildViewById(rootView, id);
      if (lisImageAttachments == null) {
        break missingId;
      }

      id = R.id.lis_image_comments;
      ImageView lisImageComments = ViewBindings.findChildViewById(rootView, id);
      if (lisImageComments == null) {
        break missingId;
      }

      id = R.id.lis_image_portrait;
      ImageView lisImagePortrait = ViewBindings.findChildViewById(rootView, id);
      if (lisImagePortrait == null) {
        break missingId;
      }

      id = R.id.lis_image_squeak_pinned_icon;
      ImageView lisImageSqueakPinnedIcon = ViewBindings.findChildViewById(rootView, id);
      if (lisImageSqueakPinnedIcon == null) {
        break missingId;
      }

      id = R.id.lis_image_squeak_status_icon;
      ImageView lisImageSqueakStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (lisImageSqueakStatusIcon == null) {
        break missingId;
      }

      id = R.id.lis_layout_body;
      RelativeLayout lisLayoutBody = ViewBindings.findChildViewById(rootView, id);
      if (lisLayoutBody == null) {
        break missingId;
      }

      id = R.id.lis_layout_bottom;
      LinearLayout lisLayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (lisLayoutBottom == null) {
        break missingId;
      }

      // The root is this view, and child lookups search only beneath it, so it is taken by cast.
      // id is not updated at this step, so a root of the wrong type fails with ClassCastException
      // instead of the missing-view message.
      RelativeLayout lisLayoutMain = (RelativeLayout) rootView;

      id = R.id.lis_layout_other;
      LinearLayout lisLayoutOther = ViewBindings.findChildViewById(rootView, id);
      if (lisLayoutOther == null) {
        break missingId;
      }

      id = R.id.lis_text_attachments;
      TextView lisTextAttachments = ViewBindings.findChildViewById(rootView, id);
      if (lisTextAttachments == null) {
        break missingId;
      }

      id = R.id.lis_text_body_label;
      TextView lisTextBodyLabel = ViewBindings.findChildViewById(rootView, id);
      if (lisTextBodyLabel == null) {
        break missingId;
      }

      id = R.id.lis_text_comments;
      TextView lisTextComments = ViewBindings.findChildViewById(rootView, id);
      if (lisTextComments == null) {
        break missingId;
      }

      id = R.id.lis_text_timestamp_label;
      TextView lisTextTimestampLabel = ViewBindings.findChildViewById(rootView, id);
      if (lisTextTimestampLabel == null) {
        break missingId;
      }

      id = R.id.lis_text_username_label;
      TextView lisTextUsernameLabel = ViewBindings.findChildViewById(rootView, id);
      if (lisTextUsernameLabel == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded.
      return new LiSqueakBinding((RelativeLayout) rootView, lisButtonPopupMenu, lisImageAttachments,
          lisImageComments, lisImagePortrait, lisImageSqueakPinnedIcon, lisImageSqueakStatusIcon,
          lisLayoutBody, lisLayoutBottom, lisLayoutMain, lisLayoutOther, lisTextAttachments,
          lisTextBodyLabel, lisTextComments, lisTextTimestampLabel, lisTextUsernameLabel);
    }
    // getResourceName gives the full name of the id left by the failed step, for example the one
    // for lis_text_comments if that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
