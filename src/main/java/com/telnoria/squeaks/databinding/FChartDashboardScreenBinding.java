/*
 * Binds the views of the f_chart_dashboard_screen layout, a combined chart plus two text views, to
 * typed public fields. Both inflate overloads end in bind, and bind can also be given a root that
 * was inflated elsewhere. bind looks up every required child by ID and either returns a binding
 * with all fields set or throws, so no public field is ever null on a constructed instance.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.AttributeTextView;

public final class FChartDashboardScreenBinding implements ViewBinding {
  /**
   * Kept as a plain View because bind neither checks nor casts the root's type, so any view type
   * works as the root here.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CombinedChart fdsChart;

  @NonNull
  public final AttributeTextView fdsTextAttributes;

  @NonNull
  public final AppCompatTextView fdsTextValue;

  private FChartDashboardScreenBinding(@NonNull View rootView, @NonNull CombinedChart fdsChart,
      @NonNull AttributeTextView fdsTextAttributes, @NonNull AppCompatTextView fdsTextValue) {
    this.rootView = rootView;
    this.fdsChart = fdsChart;
    this.fdsTextAttributes = fdsTextAttributes;
    this.fdsTextValue = fdsTextValue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FChartDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FChartDashboardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView lets parent supply the layout params while inflate
    // still returns the inflated root rather than the parent; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.f_chart_dashboard_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FChartDashboardScreenBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the ID being searched, so breaking out of this block leaves
    // the first missing view's ID for the error message; with fds_chart found and
    // fds_text_attributes absent, the message names fds_text_attributes and fds_text_value is
    // never searched.
    missingId: {
      id = R.id.fds_chart;
      CombinedChart fdsChart = ViewBindings.findChildViewById(rootView, id);
      if (fdsChart == null) {
        break missingId;
      }

      id = R.id.fds_text_attributes;
      AttributeTextView fdsTextAttributes = ViewBindings.findChildViewById(rootView, id);
      if (fdsTextAttributes == null) {
        break missingId;
      }

      id = R.id.fds_text_value;
      AppCompatTextView fdsTextValue = ViewBindings.findChildViewById(rootView, id);
      if (fdsTextValue == null) {
        break missingId;
      }

      return new FChartDashboardScreenBinding(rootView, fdsChart, fdsTextAttributes, fdsTextValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
