/*
 * Binds the f_circle_gauge_dashboard_screen layout, whose root is a ConstraintLayout, to a circle
 * gauge, a pointer image and three text views. Either inflate overload inflates the layout,
 * attaches it to the parent if asked, and hands it to bind. bind resolves the five required
 * children in a fixed order and throws on the first one it cannot find, so a returned binding
 * always has every field set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.AttributeTextView;
import com.telnoria.squeaks.ui.custom.CircleGaugeView;

public final class FCircleGaugeDashboardScreenBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to it, which lets getRoot return that
   * type without a further cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleGaugeView fdsGauge;

  @NonNull
  public final ImageView fdsPointer;

  @NonNull
  public final AttributeTextView fdsTextAttributes;

  @NonNull
  public final AppCompatTextView fdsTextTarget;

  @NonNull
  public final AppCompatTextView fdsTextValue;

  private FCircleGaugeDashboardScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleGaugeView fdsGauge, @NonNull ImageView fdsPointer,
      @NonNull AttributeTextView fdsTextAttributes, @NonNull AppCompatTextView fdsTextTarget,
      @NonNull AppCompatTextView fdsTextValue) {
    this.rootView = rootView;
    this.fdsGauge = fdsGauge;
    this.fdsPointer = fdsPointer;
    this.fdsTextAttributes = fdsTextAttributes;
    this.fdsTextTarget = fdsTextTarget;
    this.fdsTextValue = fdsTextValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FCircleGaugeDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FCircleGaugeDashboardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the return value as the new root instead of the
    // parent, and the manual addView does the attaching; a true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.f_circle_gauge_dashboard_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FCircleGaugeDashboardScreenBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the current lookup, so on any break the error names that view, and
    // the views after it are not looked up.
    missingId: {
      id = R.id.fds_gauge;
      CircleGaugeView fdsGauge = ViewBindings.findChildViewById(rootView, id);
      if (fdsGauge == null) {
        break missingId;
      }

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

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // five children were found.
      return new FCircleGaugeDashboardScreenBinding((ConstraintLayout) rootView, fdsGauge,
          fdsPointer, fdsTextAttributes, fdsTextTarget, fdsTextValue);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message can show
    // the view's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
