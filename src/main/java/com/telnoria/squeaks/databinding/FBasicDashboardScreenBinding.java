/*
 * Binds the f_basic_dashboard_screen layout to typed fields: a bar layout, its guideline and a
 * GradientView, an image for the current value, text views for the value and target, and an
 * AttributeTextView. Unlike the other bindings here, the root is held as a plain View and passed
 * to the constructor uncast, so bind accepts a root of any view class. inflate and bind follow the
 * same contract: every child must exist, or a NullPointerException names the first one missing.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.AttributeTextView;
import com.telnoria.squeaks.ui.custom.GradientView;

/**
 * A view Binding object can inflate a Layout file and automatically bind Views with ids
 * @noinspection DataFlowIssue
 */
@SuppressWarnings("unused")
public final class FBasicDashboardScreenBinding implements ViewBinding {
  /**
   * Typed as View, so getRoot returns a View and callers must cast it to reach container methods.
   */
  @NonNull
  private final View rootView;

  /**
   * The Guideline must carry this id in the layout, like every other field, or bind fails.
   */
  @NonNull
  public final Guideline fdsGuidelineBar;

  @NonNull
  public final ImageView fdsImageCurrentValue;

  @NonNull
  public final ConstraintLayout fdsLayoutBar;

  /**
   * AttributeTextView and GradientView are app classes; the layout must use them, or subclasses,
   * for the lookups in bind to succeed.
   */
  @NonNull
  public final AttributeTextView fdsTextAttributes;

  @NonNull
  public final AppCompatTextView fdsTextTarget;

  @NonNull
  public final AppCompatTextView fdsTextValue;

  @NonNull
  public final GradientView fdsViewBar;

  private FBasicDashboardScreenBinding(@NonNull View rootView, @NonNull Guideline fdsGuidelineBar,
      @NonNull ImageView fdsImageCurrentValue, @NonNull ConstraintLayout fdsLayoutBar,
      @NonNull AttributeTextView fdsTextAttributes, @NonNull AppCompatTextView fdsTextTarget,
      @NonNull AppCompatTextView fdsTextValue, @NonNull GradientView fdsViewBar) {
    this.rootView = rootView;
    this.fdsGuidelineBar = fdsGuidelineBar;
    this.fdsImageCurrentValue = fdsImageCurrentValue;
    this.fdsLayoutBar = fdsLayoutBar;
    this.fdsTextAttributes = fdsTextAttributes;
    this.fdsTextTarget = fdsTextTarget;
    this.fdsTextValue = fdsTextValue;
    this.fdsViewBar = fdsViewBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressWarnings("unused")
  public static FBasicDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FBasicDashboardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The root is returned detached and is added by hand
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.f_basic_dashboard_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FBasicDashboardScreenBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    // Seven lookups run in field order, starting with fds_guideline_bar; a null from any of them
    // skips the rest and jumps to the error below.
    missingId: {
      id = R.id.fds_guideline_bar;
      Guideline fdsGuidelineBar = ViewBindings.findChildViewById(rootView, id);
      if (fdsGuidelineBar == null) {
        break missingId;
      }

      id = R.id.fds_image_current_value;
      ImageView fdsImageCurrentValue = ViewBindings.findChildViewById(rootView, id);
      if (fdsImageCurrentValue == null) {
        break missingId;
      }

      id = R.id.fds_layout_bar;
      ConstraintLayout fdsLayoutBar = ViewBindings.findChildViewById(rootView, id);
      if (fdsLayoutBar == null) {
        break missingId;
      }

      id = R.id.fds_text_attributes;
      AttributeTextView fdsTextAttributes = ViewBindings.findChildViewById(rootView, id);
      if (fdsTextAttributes == null) {
        break missingId;
      }

      id = R.id.fds_text_target;
      AppCompatTextView fdsTextTarget = ViewBindings.findChildViewById(rootView, id);
      if (fdsTextTarget == null) {
        break missingId;
      }

      id = R.id.fds_text_value;
      AppCompatTextView fdsTextValue = ViewBindings.findChildViewById(rootView, id);
      if (fdsTextValue == null) {
        break missingId;
      }

      id = R.id.fds_view_bar;
      GradientView fdsViewBar = ViewBindings.findChildViewById(rootView, id);
      if (fdsViewBar == null) {
        break missingId;
      }

      // No cast is applied to rootView here, so whatever view class the layout's root is becomes
      // the stored root.
      return new FBasicDashboardScreenBinding(rootView, fdsGuidelineBar, fdsImageCurrentValue,
          fdsLayoutBar, fdsTextAttributes, fdsTextTarget, fdsTextValue, fdsViewBar);
    }
    // If the value text is missing but all earlier views are present, id is R.id.fds_text_value
    // and the message ends with com.telnoria.squeaks:id/fds_text_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
