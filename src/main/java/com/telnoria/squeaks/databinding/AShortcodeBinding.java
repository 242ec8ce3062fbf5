/*
 * Wraps the a_shortcode layout and exposes nine of its views as typed final fields around a
 * LinearLayout root. Inflate builds the tree and passes the root to bind. bind looks up children
 * by ID in field order and stops at the first missing one, throwing with its resource name.
 * ascLayoutMaim is not looked up, because it is the root itself, so getRoot and that field return
 * the same object. The holder is fixed once constructed.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class AShortcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton ascButtonManual;

  @NonNull
  public final AppCompatButton ascButtonSubmit;

  @NonNull
  public final EditText ascEditShortcode;

  @NonNull
  public final ImageView ascImageShortcode;

  @NonNull
  public final ImageView ascImageTextLogo;

  /**
   * Same LinearLayout as rootView. bind assigns it by cast instead of an ID lookup.
   */
  @NonNull
  public final LinearLayout ascLayoutMaim;

  @NonNull
  public final LinearLayout ascLayoutShortcode;

  @NonNull
  public final AppCompatTextView ascTextCopyright;

  @NonNull
  public final AppCompatTextView ascTextSubtitle;

  /**
   * Private, so instances come only from bind, after eight lookups have passed and the root has
   * been cast.
   */
  private AShortcodeBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton ascButtonManual,
      @NonNull AppCompatButton ascButtonSubmit, @NonNull EditText ascEditShortcode,
      @NonNull ImageView ascImageShortcode, @NonNull ImageView ascImageTextLogo,
      @NonNull LinearLayout ascLayoutMaim, @NonNull LinearLayout ascLayoutShortcode,
      @NonNull AppCompatTextView ascTextCopyright, @NonNull AppCompatTextView ascTextSubtitle) {
    this.rootView = rootView;
    this.ascButtonManual = ascButtonManual;
    this.ascButtonSubmit = ascButtonSubmit;
    this.ascEditShortcode = ascEditShortcode;
    this.ascImageShortcode = ascImageShortcode;
    this.ascImageTextLogo = ascImageTextLogo;
    this.ascLayoutMaim = ascLayoutMaim;
    this.ascLayoutShortcode = ascLayoutShortcode;
    this.ascTextCopyright = ascTextCopyright;
    this.ascTextSubtitle = ascTextSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AShortcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent, so layout params on the XML top element are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AShortcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the LinearLayout root rather than the parent. attachToParent true then
    // calls addView and so requires a non-null parent.
    View root = inflater.inflate(R.layout.a_shortcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AShortcodeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the first missing view.
    int id;
    // Any failed check breaks out of this labeled block with id still holding the ID just
    // searched, which the code after the block turns into the error message.
    missingId: {
      id = R.id.asc_button_manual;
      AppCompatButton ascButtonManual = ViewBindings.findChildViewById(rootView, id);
      if (ascButtonManual == null) {
        break missingId;
      }

      id = R.id.asc_button_submit;
      AppCompatButton ascButtonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (ascButtonSubmit == null) {
        break missingId;
      }

      id = R.id.asc_edit_shortcode;
      EditText ascEditShortcode = ViewBindings.findChildViewById(rootView, id);
      if (ascEditShortcode == null) {
        break missingId;
      }

      id = R.id.asc_image_shortcode;
      ImageView ascImageShortcode = ViewBindings.findChildViewById(rootView, id);
      if (ascImageShortcode == null) {
        break missingId;
      }

      id = R.id.asc_image_text_logo;
      ImageView ascImageTextLogo = ViewBindings.findChildViewById(rootView, id);
      if (ascImageTextLogo == null) {
        break missingId;
      }

      // The root fills this field directly, so there is no null check and no id update here. If
      // asc_layout_shortcode is missing next, id moves straight from the logo ID to that one.
      LinearLayout ascLayoutMaim = (LinearLayout) rootView;

      id = R.id.asc_layout_shortcode;
      LinearLayout ascLayoutShortcode = ViewBindings.findChildViewById(rootView, id);
      if (ascLayoutShortcode == null) {
        break missingId;
      }

      id = R.id.asc_text_copyright;
      AppCompatTextView ascTextCopyright = ViewBindings.findChildViewById(rootView, id);
      if (ascTextCopyright == null) {
        break missingId;
      }

      id = R.id.asc_text_subtitle;
      AppCompatTextView ascTextSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (ascTextSubtitle == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as ascLayoutMaim. A root that is not a
      // LinearLayout has already failed at the earlier cast.
      return new AShortcodeBinding((LinearLayout) rootView, ascButtonManual, ascButtonSubmit,
          ascEditShortcode, ascImageShortcode, ascImageTextLogo, ascLayoutMaim, ascLayoutShortcode,
          ascTextCopyright, ascTextSubtitle);
    }
    // Example: if asc_text_subtitle is the only absent view, the eight checks before it pass, id
    // ends as R.id.asc_text_subtitle, and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps callers from receiving a holder with missing
    // views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
