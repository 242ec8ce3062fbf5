/*
 * Binds the views of the a_file_viewer layout to final fields: navigation buttons, a PhotoView for
 * the rendered image, progress views, and page and title text. Both inflate overloads funnel into
 * bind, which resolves all nine children by ID in a fixed order. If any child is absent, bind
 * throws with the resource name of the first one not found. The root view is expected to be a
 * CoordinatorLayout.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telnoria.squeaks.R;

public final class AFileViewerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton apButtonBack;

  @NonNull
  public final FrameLayout apButtonClose;

  @NonNull
  public final FloatingActionButton apButtonNext;

  @NonNull
  public final PhotoView apImageRender;

  @NonNull
  public final LinearLayout apLayoutProgress;

  @NonNull
  public final TextView apTextPage;

  @NonNull
  public final TextView apTextProgress;

  @NonNull
  public final TextView apTextTitle;

  @NonNull
  public final ProgressBar spinner;

  private AFileViewerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton apButtonBack, @NonNull FrameLayout apButtonClose,
      @NonNull FloatingActionButton apButtonNext, @NonNull PhotoView apImageRender,
      @NonNull LinearLayout apLayoutProgress, @NonNull TextView apTextPage,
      @NonNull TextView apTextProgress, @NonNull TextView apTextTitle,
      @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.apButtonBack = apButtonBack;
    this.apButtonClose = apButtonClose;
    this.apButtonNext = apButtonNext;
    this.apImageRender = apImageRender;
    this.apLayoutProgress = apLayoutProgress;
    this.apTextPage = apTextPage;
    this.apTextProgress = apTextProgress;
    this.apTextTitle = apTextTitle;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AFileViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the inflated root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AFileViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false keeps the root's layout parameters and
    // leaves attachment to the explicit addView; attachToParent true with a null parent fails on
    // that call.
    View root = inflater.inflate(R.layout.a_file_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AFileViewerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A labelled block takes the place of a separate throw for each view: any null lookup breaks
    // out with id still holding the ID that was being searched.
    missingId: {
      id = R.id.ap_button_back;
      FloatingActionButton apButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (apButtonBack == null) {
        break missingId;
      }

      id = R.id.ap_button_close;
      FrameLayout apButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (apButtonClose == null) {
        break missingId;
      }

      id = R.id.ap_button_next;
      FloatingActionButton apButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (apButtonNext == null) {
        break missingId;
      }

      id = R.id.ap_image_render;
      PhotoView apImageRender = ViewBindings.findChildViewById(rootView, id);
      if (apImageRender == null) {
        break missingId;
      }

      id = R.id.ap_layout_progress;
      LinearLayout apLayoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (apLayoutProgress == null) {
        break missingId;
      }

      id = R.id.ap_text_page;
      TextView apTextPage = ViewBindings.findChildViewById(rootView, id);
      if (apTextPage == null) {
        break missingId;
      }

      id = R.id.ap_text_progress;
      TextView apTextProgress = ViewBindings.findChildViewById(rootView, id);
      if (apTextProgress == null) {
        break missingId;
      }

      id = R.id.ap_text_title;
      TextView apTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (apTextTitle == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // All lookups succeeded here; a root of any type other than CoordinatorLayout makes this
      // cast throw ClassCastException.
      return new AFileViewerBinding((CoordinatorLayout) rootView, apButtonBack, apButtonClose,
          apButtonNext, apImageRender, apLayoutProgress, apTextPage, apTextProgress, apTextTitle,
          spinner);
    }
    // If the spinner is absent, id equals R.id.spinner and the message ends with id/spinner, so
    // the failure points at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
