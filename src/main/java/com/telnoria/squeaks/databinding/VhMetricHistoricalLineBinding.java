/*
 * Wraps one inflated vh_metric_historical_line view tree and keeps typed references to its
 * toolbar, its LineChart, its pin image and its six text views. Calls run from inflate to bind to
 * the private constructor. Inflate builds the tree. Bind resolves each child by id and either
 * returns a filled instance or throws. The constructor only stores what bind found.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.telnoria.squeaks.R;

/**
 * Instances come only from bind, so every public field of a returned object holds a view that was
 * actually found.
 */
public final class VhMetricHistoricalLineBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Toolbar vhmToolbar;

  @NonNull
  public final LineChart vhmhlChart;

  @NonNull
  public final ImageView vhmhlImagePin;

  @NonNull
  public final TextView vhmhlTextCurrentChange;

  @NonNull
  public final TextView vhmhlTextCurrentValue;

  @NonNull
  public final TextView vhmhlTextDescription;

  @NonNull
  public final TextView vhmhlTextName;

  @NonNull
  public final TextView vhmhlTextPerfIndex;

  @NonNull
  public final TextView vhmhlTextTimestamp;

  /**
   * The constructor is private, so no instance can exist with a field left unresolved; bind is its
   * only caller and has already null-checked each argument.
   */
  private VhMetricHistoricalLineBinding(@NonNull CardView rootView, @NonNull Toolbar vhmToolbar,
      @NonNull LineChart vhmhlChart, @NonNull ImageView vhmhlImagePin,
      @NonNull TextView vhmhlTextCurrentChange, @NonNull TextView vhmhlTextCurrentValue,
      @NonNull TextView vhmhlTextDescription, @NonNull TextView vhmhlTextName,
      @NonNull TextView vhmhlTextPerfIndex, @NonNull TextView vhmhlTextTimestamp) {
    this.rootView = rootView;
    this.vhmToolbar = vhmToolbar;
    this.vhmhlChart = vhmhlChart;
    this.vhmhlImagePin = vhmhlImagePin;
    this.vhmhlTextCurrentChange = vhmhlTextCurrentChange;
    this.vhmhlTextCurrentValue = vhmhlTextCurrentValue;
    this.vhmhlTextDescription = vhmhlTextDescription;
    this.vhmhlTextName = vhmhlTextName;
    this.vhmhlTextPerfIndex = vhmhlTextPerfIndex;
    this.vhmhlTextTimestamp = vhmhlTextTimestamp;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_ attributes on the root are not turned into layout
   * params until the view is added somewhere.
   */
  @NonNull
  public static VhMetricHistoricalLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhMetricHistoricalLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root rather than parent,
    // and bind receives the card itself; parent only supplies layout params here.
    View root = inflater.inflate(R.layout.vh_metric_historical_line, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhMetricHistoricalLineBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the first view that
    // failed, and later ids are never tried. For example, if both the chart and the timestamp are
    // missing, the toolbar passes, the chart fails, and the message names the chart's id.
    missingId: {
      id = R.id.vhm_toolbar;
      Toolbar vhmToolbar = ViewBindings.findChildViewById(rootView, id);
      if (vhmToolbar == null) {
        break missingId;
      }

      id = R.id.vhmhl_chart;
      LineChart vhmhlChart = ViewBindings.findChildViewById(rootView, id);
      if (vhmhlChart == null) {
        break missingId;
      }

      id = R.id.vhmhl_image_pin;
      ImageView vhmhlImagePin = ViewBindings.findChildViewById(rootView, id);
      if (vhmhlImagePin == null) {
        break missingId;
      }

      id = R.id.vhmhl_text_currentChange;
      TextView vhmhlTextCurrentChange = ViewBindings.findChildViewById(rootView, id);
      if (vhmhlTextCurrentChange == null) {
        break missingId;
      }

      id = R.id.vhmhl_text_currentValue;
      TextView vhmhlTextCurrentValue = ViewBindings.findChildViewById(rootView, id);
      if (vhmhlTextCurrentValue == null) {
        break missingId;
      }

      id = R.id.vhmhl_text_description;
      TextView vhmhlTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (vhmhlTextDescription == null) {
        break missingId;
      }

      id = R.id.vhmhl_text_name;
      TextView vhmhlTextName = ViewBindings.findChildViewById(rootView, id);
      if (vhmhlTextName == null) {
        break missingId;
      }

      id = R.id.vhmhl_text_perfIndex;
      TextView vhmhlTextPerfIndex = ViewBindings.findChildViewById(rootView, id);
      if (vhmhlTextPerfIndex == null) {
        break missingId;
      }

      id = R.id.vhmhl_text_timestamp;
      TextView vhmhlTextTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (vhmhlTextTimestamp == null) {
        break missingId;
      }

      // The cast expects the layout root to be a CardView; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new VhMetricHistoricalLineBinding((CardView) rootView, vhmToolbar, vhmhlChart,
          vhmhlImagePin, vhmhlTextCurrentChange, vhmhlTextCurrentValue, vhmhlTextDescription,
          vhmhlTextName, vhmhlTextPerfIndex, vhmhlTextTimestamp);
    }
    // This is reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
