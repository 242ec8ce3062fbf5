/*
 * Wraps the f_mne_labels layout so callers reach its views through typed final fields instead of
 * repeated id lookups. Either inflate overload builds the view tree and hands it to bind, which
 * resolves every field in one pass and then constructs the instance. bind can also be called
 * directly on a tree inflated elsewhere. Fifteen of the seventeen child fields must exist or bind
 * throws, while the two marked nullable are kept as found. An instance holds no state beyond these
 * references and the root.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telnoria.squeaks.R;

public final class FMneLabelsBinding implements ViewBinding {
  /**
   * The layout's top view, cast to CoordinatorLayout in bind; it is kept private and exposed
   * through getRoot so callers receive the typed root.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * May be null: bind looks this id up but never rejects a failed match, so any use must check for
   * null first.
   */
  @Nullable
  public final ImageView fmnelBgTextColorPreview;

  @NonNull
  public final ImageView fmnelButtonBgColor;

  @NonNull
  public final FrameLayout fmnelButtonBgColorPreview;

  @NonNull
  public final ImageView fmnelButtonTextColor;

  @NonNull
  public final FrameLayout fmnelButtonTextColorPreview;

  @NonNull
  public final FloatingActionButton fmnelFabMain;

  @NonNull
  public final EditText fmnelFieldBgColor;

  @NonNull
  public final EditText fmnelFieldText;

  @NonNull
  public final EditText fmnelFieldTextColor;

  @NonNull
  public final FrameLayout fmnelFrameBgColorPreview;

  @NonNull
  public final FrameLayout fmnelFrameTextColorPreview;

  /**
   * Nullable for the same reason as fmnelBgTextColorPreview; bind stores whatever the lookup
   * returned, null included.
   */
  @Nullable
  public final ImageView fmnelImageBgColorPreview;

  @NonNull
  public final ImageView fmnelImageTextColorPreview;

  @NonNull
  public final CardView fmnelLayoutForm;

  @NonNull
  public final RecyclerView fmnelRecycler;

  @NonNull
  public final TextView fmnelTextSample;

  @NonNull
  public final TextView fmnelTextSampleHeader;

  private FMneLabelsBinding(@NonNull CoordinatorLayout rootView,
      @Nullable ImageView fmnelBgTextColorPreview, @NonNull ImageView fmnelButtonBgColor,
      @NonNull FrameLayout fmnelButtonBgColorPreview, @NonNull ImageView fmnelButtonTextColor,
      @NonNull FrameLayout fmnelButtonTextColorPreview,
      @NonNull FloatingActionButton fmnelFabMain, @NonNull EditText fmnelFieldBgColor,
      @NonNull EditText fmnelFieldText, @NonNull EditText fmnelFieldTextColor,
      @NonNull FrameLayout fmnelFrameBgColorPreview,
      @NonNull FrameLayout fmnelFrameTextColorPreview,
      @Nullable ImageView fmnelImageBgColorPreview, @NonNull ImageView fmnelImageTextColorPreview,
      @NonNull CardView fmnelLayoutForm, @NonNull RecyclerView fmnelRecycler,
      @NonNull TextView fmnelTextSample, @NonNull TextView fmnelTextSampleHeader) {
    this.rootView = rootView;
    this.fmnelBgTextColorPreview = fmnelBgTextColorPreview;
    this.fmnelButtonBgColor = fmnelButtonBgColor;
    this.fmnelButtonBgColorPreview = fmnelButtonBgColorPreview;
    this.fmnelButtonTextColor = fmnelButtonTextColor;
    this.fmnelButtonTextColorPreview = fmnelButtonTextColorPreview;
    this.fmnelFabMain = fmnelFabMain;
    this.fmnelFieldBgColor = fmnelFieldBgColor;
    this.fmnelFieldText = fmnelFieldText;
    this.fmnelFieldTextColor = fmnelFieldTextColor;
    this.fmnelFrameBgColorPreview = fmnelFrameBgColorPreview;
    this.fmnelFrameTextColorPreview = fmnelFrameTextColorPreview;
    this.fmnelImageBgColorPreview = fmnelImageBgColorPreview;
    this.fmnelImageTextColorPreview = fmnelImageTextColorPreview;
    this.fmnelLayoutForm = fmnelLayoutForm;
    this.fmnelRecycler = fmnelRecycler;
    this.fmnelTextSample = fmnelTextSample;
    this.fmnelTextSampleHeader = fmnelTextSampleHeader;
  }

  /**
   * Narrows the ViewBinding return type to CoordinatorLayout and returns, on every call, the same
   * view that bind was given.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached; this is the same as the three-argument form with null and false.
   */
  @NonNull
  public static FMneLabelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to inflate only so the root's layout params are built from it, and
   * attaching is done afterwards with addView. With attachToParent true, parent must be non-null
   * or addView throws NullPointerException.
   */
  @NonNull
  public static FMneLabelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_mne_labels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each id in declaration order under rootView and stops at the first required view that
   * is absent. For example, if fmnel_fab_main and fmnel_recycler were both absent, the break at
   * fmnel_fab_main comes first, so the exception names only that id. rootView must itself be a
   * CoordinatorLayout, or the cast before construction throws ClassCastException.
   */
  @NonNull
  public static FMneLabelsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing required view can be reported by name.
    int id;
    missingId: {
      // No null check follows this optional lookup, so the next assignment overwrites id before
      // any break can read it; this id is never the one reported.
      id = R.id.fmnel_bg_text_color_preview;
      ImageView fmnelBgTextColorPreview = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fmnel_button_bg_color;
      ImageView fmnelButtonBgColor = ViewBindings.findChildViewById(rootView, id);
      if (fmnelButtonBgColor == null) {
        break missingId;
      }

      id = R.id.fmnel_button_bg_color_preview;
      FrameLayout fmnelButtonBgColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (fmnelButtonBgColorPreview == null) {
        break missingId;
      }

      id = R.id.fmnel_button_text_color;
      ImageView fmnelButtonTextColor = ViewBindings.findChildViewById(rootView, id);
      if (fmnelButtonTextColor == null) {
        break missingId;
      }

      id = R.id.fmnel_button_text_color_preview;
      FrameLayout fmnelButtonTextColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (fmnelButtonTextColorPreview == null) {
        break missingId;
      }

      id = R.id.fmnel_fab_main;
      FloatingActionButton fmnelFabMain = ViewBindings.findChildViewById(rootView, id);
      if (fmnelFabMain == null) {
        break missingId;
      }

      id = R.id.fmnel_field_bg_color;
      EditText fmnelFieldBgColor = ViewBindings.findChildViewById(rootView, id);
      if (fmnelFieldBgColor == null) {
        break missingId;
      }

      id = R.id.fmnel_field_text;
      EditText fmnelFieldText = ViewBindings.findChildViewById(rootView, id);
      if (fmnelFieldText == null) {
        break missingId;
      }

      id = R.id.fmnel_field_text_color;
      EditText fmnelFieldTextColor = ViewBindings.findChildViewById(rootView, id);
      if (fmnelFieldTextColor == null) {
        break missingId;
      }

      id = R.id.fmnel_frame_bg_color_preview;
      FrameLayout fmnelFrameBgColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (fmnelFrameBgColorPreview == null) {
        break missingId;
      }

      id = R.id.fmnel_frame_text_color_preview;
      FrameLayout fmnelFrameTextColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (fmnelFrameTextColorPreview == null) {
        break missingId;
      }

      // Optional like the first lookup: a null result is passed on to the constructor unchanged.
      id = R.id.fmnel_image_bg_color_preview;
      ImageView fmnelImageBgColorPreview = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fmnel_image_text_color_preview;
      ImageView fmnelImageTextColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (fmnelImageTextColorPreview == null) {
        break missingId;
      }

      id = R.id.fmnel_layout_form;
      CardView fmnelLayoutForm = ViewBindings.findChildViewById(rootView, id);
      if (fmnelLayoutForm == null) {
        break missingId;
      }

      id = R.id.fmnel_recycler;
      RecyclerView fmnelRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fmnelRecycler == null) {
        break missingId;
      }

      id = R.id.fmnel_text_sample;
      TextView fmnelTextSample = ViewBindings.findChildViewById(rootView, id);
      if (fmnelTextSample == null) {
        break missingId;
      }

      id = R.id.fmnel_text_sample_header;
      TextView fmnelTextSampleHeader = ViewBindings.findChildViewById(rootView, id);
      if (fmnelTextSampleHeader == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; leaving the block by break skips this
      // return and falls through to the throw below.
      return new FMneLabelsBinding((CoordinatorLayout) rootView, fmnelBgTextColorPreview,
          fmnelButtonBgColor, fmnelButtonBgColorPreview, fmnelButtonTextColor,
          fmnelButtonTextColorPreview, fmnelFabMain, fmnelFieldBgColor, fmnelFieldText,
          fmnelFieldTextColor, fmnelFrameBgColorPreview, fmnelFrameTextColorPreview,
          fmnelImageBgColorPreview, fmnelImageTextColorPreview, fmnelLayoutForm, fmnelRecycler,
          fmnelTextSample, fmnelTextSampleHeader);
    }
    // id still holds the last value assigned before the break, which is the required view that was
    // not found; getResourceName turns it into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
