/*
 * Binds the f_gauge_dashboard_screen layout, whose root is a ConstraintLayout, to a gradient
 * gauge, a pointer, a blocker view and three text views, plus three views that may be missing.
 * Both inflate overloads end in bind. bind looks up required and optional IDs in one pass: a
 * missing required view ends the pass and throws, while a missing optional one only leaves its
 * field null. Callers must null-check fdsFulcrum, fdsGuidelineGauge and fdsViewFrame, but can use
 * every other field directly.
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
import com.telnoria.squeaks.ui.custom.GradientGaugeView;

public final class FGaugeDashboardScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A plain View with no specific type; bind requires it to be present like the typed views.
   */
  @NonNull
  public final View fdsBlocker;

  @Nullable
  public final View fdsFulcrum;

  @NonNull
  public final GradientGaugeView fdsGauge;

  /**
   * Null when the inflated layout has no fds_guideline_gauge, because bind does not treat that ID
   * as required.
   */
  @Nullable
  public final Guideline fdsGuidelineGauge;

  @NonNull
  public final ImageView fdsPointer;

  @NonNull
  public final AttributeTextView fdsTextAttributes;

  @NonNull
  public final AppCompatTextView fdsTextTarget;

  @NonNull
  public final AppCompatTextView fdsTextValue;

  /**
   * Null when the inflated layout has no fds_view_frame, for the same reason as fdsGuidelineGauge.
   */
  @Nullable
  public final View fdsViewFrame;

  private FGaugeDashboardScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull View fdsBlocker, @Nullable View fdsFulcrum, @NonNull GradientGaugeView fdsGauge,
      @Nullable Guideline fdsGuidelineGauge, @NonNull ImageView fdsPointer,
      @NonNull AttributeTextView fdsTextAttributes, @NonNull AppCompatTextView fdsTextTarget,
      @NonNull AppCompatTextView fdsTextValue, @Nullable View fdsViewFrame) {
    this.rootView = rootView;
    this.fdsBlocker = fdsBlocker;
    this.fdsFulcrum = fdsFulcrum;
    this.fdsGauge = fdsGauge;
    this.fdsGuidelineGauge = fdsGuidelineGauge;
    this.fdsPointer = fdsPointer;
    this.fdsTextAttributes = fdsTextAttributes;
    this.fdsTextTarget = fdsTextTarget;
    this.fdsTextValue = fdsTextValue;
    this.fdsViewFrame = fdsViewFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FGaugeDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FGaugeDashboardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the call returns its root, then addView attaches it on
    // request; attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.f_gauge_dashboard_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FGaugeDashboardScreenBinding bind(@NonNull View rootView) {
    int id;
    // Optional lookups pass their ID directly and never assign id, so they can never show up in
    // the missing-view message; only the six required IDs can.
    missingId: {
      id = R.id.fds_blocker;
      View fdsBlocker = ViewBindings.findChildViewById(rootView, id);
      if (fdsBlocker == null) {
        break missingId;
      }

      // Optional: absent in some layout variants
      View fdsFulcrum = ViewBindings.findChildViewById(rootView, R.id.fds_fulcrum);

      id = R.id.fds_gauge;
      GradientGaugeView fdsGauge = ViewBindings.findChildViewById(rootView, id);
      if (fdsGauge == null) {
        break missingId;
      }

      // No null check follows, so a layout without this guideline still binds and the field stays
      // null.
      Guideline fdsGuidelineGauge = ViewBindings.findChildViewById(rootView, R.id.fds_guideline_gauge);

      id = R.id.fds_pointer;
      ImageView fdsPointer = ViewBindings.findChildViewById(rootView, id);
      if (fdsPointer == null) {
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

      // Looked up last and left unchecked, so its absence never stops the binding from being
      // built.
      View fdsViewFrame = ViewBindings.findChildViewById(rootView, R.id.fds_view_frame);

      // The root cast runs only after all required views are found and throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new FGaugeDashboardScreenBinding((ConstraintLayout) rootView, fdsBlocker, fdsFulcrum,
          fdsGauge, fdsGuidelineGauge, fdsPointer, fdsTextAttributes, fdsTextTarget, fdsTextValue,
          fdsViewFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
