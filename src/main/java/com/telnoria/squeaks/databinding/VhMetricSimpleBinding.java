/*
 * Binds one inflated vh_metric_simple tree and exposes its toolbar, pin image, change row,
 * progress container, progress bar view and nine text views as typed fields, plus the root card
 * under a second name. Inflate builds the tree and passes it to bind. Bind resolves the children
 * one by one in declaration order and stops with an exception at the first gap. Only when every
 * lookup succeeds is the private constructor called, and it just stores the references. The class
 * keeps no state beyond those final fields.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Every public field of an instance is non-null, since bind returns an object only after all of
 * its lookups have succeeded.
 */
public final class VhMetricSimpleBinding implements ViewBinding {
  /**
   * This is the same object that vhmsLayoutRoot holds; both are filled from the one root view
   * passed to bind.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Toolbar vhmToolbar;

  @NonNull
  public final ImageView vhmsImagePin;

  @NonNull
  public final LinearLayout vhmsLayoutChange;

  /**
   * The progress area is typed as PercentFrameLayout, so the cast inside the generic lookup fails
   * if the layout puts another class under this id.
   */
  @NonNull
  public final PercentFrameLayout vhmsLayoutProgress;

  /**
   * This refers to the root card itself rather than a child found by id, so it equals getRoot().
   */
  @NonNull
  public final CardView vhmsLayoutRoot;

  @NonNull
  public final TextView vhmsTextDescription;

  @NonNull
  public final TextView vhmsTextGoalLabel;

  @NonNull
  public final TextView vhmsTextGoalValue;

  @NonNull
  public final TextView vhmsTextName;

  @NonNull
  public final TextView vhmsTextPercentChangeLabel;

  @NonNull
  public final TextView vhmsTextPercentChangeValue;

  @NonNull
  public final TextView vhmsTextPerfIndex;

  @NonNull
  public final TextView vhmsTextProgress;

  @NonNull
  public final TextView vhmsTextTimestamp;

  /**
   * Declared as plain View, so whatever view class the layout uses under this id is accepted
   * without a cast error.
   */
  @NonNull
  public final View vhmsViewProgress;

  /**
   * The constructor is private and has sixteen parameters, matching the field list, so adding a
   * view to the layout means changing this signature, the assignments and the constructor call in
   * bind together.
   */
  private VhMetricSimpleBinding(@NonNull CardView rootView, @NonNull Toolbar vhmToolbar,
      @NonNull ImageView vhmsImagePin, @NonNull LinearLayout vhmsLayoutChange,
      @NonNull PercentFrameLayout vhmsLayoutProgress, @NonNull CardView vhmsLayoutRoot,
      @NonNull TextView vhmsTextDescription, @NonNull TextView vhmsTextGoalLabel,
      @NonNull TextView vhmsTextGoalValue, @NonNull TextView vhmsTextName,
      @NonNull TextView vhmsTextPercentChangeLabel, @NonNull TextView vhmsTextPercentChangeValue,
      @NonNull TextView vhmsTextPerfIndex, @NonNull TextView vhmsTextProgress,
      @NonNull TextView vhmsTextTimestamp, @NonNull View vhmsViewProgress) {
    this.rootView = rootView;
    this.vhmToolbar = vhmToolbar;
    this.vhmsImagePin = vhmsImagePin;
    this.vhmsLayoutChange = vhmsLayoutChange;
    this.vhmsLayoutProgress = vhmsLayoutProgress;
    this.vhmsLayoutRoot = vhmsLayoutRoot;
    this.vhmsTextDescription = vhmsTextDescription;
    this.vhmsTextGoalLabel = vhmsTextGoalLabel;
    this.vhmsTextGoalValue = vhmsTextGoalValue;
    this.vhmsTextName = vhmsTextName;
    this.vhmsTextPercentChangeLabel = vhmsTextPercentChangeLabel;
    this.vhmsTextPercentChangeValue = vhmsTextPercentChangeValue;
    this.vhmsTextPerfIndex = vhmsTextPerfIndex;
    this.vhmsTextProgress = vhmsTextProgress;
    this.vhmsTextTimestamp = vhmsTextTimestamp;
    this.vhmsViewProgress = vhmsViewProgress;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root's layout_ attributes are not applied until it is added to a
   * container.
   */
  @NonNull
  public static VhMetricSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhMetricSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the card at the layout root; bind needs that card
    // as its root.
    View root = inflater.inflate(R.layout.vh_metric_simple, parent, false);
    // A true flag requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhMetricSimpleBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each id is set before its lookup, so a break leaves id naming the first missing view. For
    // example, if the goal label and the timestamp are both absent, the lookups stop at the goal
    // label and the timestamp is never checked.
    missingId: {
      id = R.id.vhm_toolbar;
      Toolbar vhmToolbar = ViewBindings.findChildViewById(rootView, id);
      if (vhmToolbar == null) {
        break missingId;
      }

      id = R.id.vhms_image_pin;
      ImageView vhmsImagePin = ViewBindings.findChildViewById(rootView, id);
      if (vhmsImagePin == null) {
        break missingId;
      }

      id = R.id.vhms_layout_change;
      LinearLayout vhmsLayoutChange = ViewBindings.findChildViewById(rootView, id);
      if (vhmsLayoutChange == null) {
        break missingId;
      }

      id = R.id.vhms_layout_progress;
      PercentFrameLayout vhmsLayoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (vhmsLayoutProgress == null) {
        break missingId;
      }

      // The root is cast and stored without a lookup, so this step cannot reach the missing-view
      // path. It throws ClassCastException if the layout root is not a CardView.
      CardView vhmsLayoutRoot = (CardView) rootView;

      id = R.id.vhms_text_description;
      TextView vhmsTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextDescription == null) {
        break missingId;
      }

      id = R.id.vhms_text_goalLabel;
      TextView vhmsTextGoalLabel = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextGoalLabel == null) {
        break missingId;
      }

      id = R.id.vhms_text_goalValue;
      TextView vhmsTextGoalValue = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextGoalValue == null) {
        break missingId;
      }

      id = R.id.vhms_text_name;
      TextView vhmsTextName = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextName == null) {
        break missingId;
      }

      id = R.id.vhms_text_percentChangeLabel;
      TextView vhmsTextPercentChangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextPercentChangeLabel == null) {
        break missingId;
      }

      id = R.id.vhms_text_percentChangeValue;
      TextView vhmsTextPercentChangeValue = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextPercentChangeValue == null) {
        break missingId;
      }

      id = R.id.vhms_text_perfIndex;
      TextView vhmsTextPerfIndex = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextPerfIndex == null) {
        break missingId;
      }

      id = R.id.vhms_text_progress;
      TextView vhmsTextProgress = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextProgress == null) {
        break missingId;
      }

      id = R.id.vhms_text_timestamp;
      TextView vhmsTextTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (vhmsTextTimestamp == null) {
        break missingId;
      }

      id = R.id.vhms_view_progress;
      View vhmsViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (vhmsViewProgress == null) {
        break missingId;
      }

      // The root is cast a second time here; both casts give the same object, which ends up in
      // rootView and in vhmsLayoutRoot.
      return new VhMetricSimpleBinding((CardView) rootView, vhmToolbar, vhmsImagePin,
          vhmsLayoutChange, vhmsLayoutProgress, vhmsLayoutRoot, vhmsTextDescription,
          vhmsTextGoalLabel, vhmsTextGoalValue, vhmsTextName, vhmsTextPercentChangeLabel,
          vhmsTextPercentChangeValue, vhmsTextPerfIndex, vhmsTextProgress, vhmsTextTimestamp,
          vhmsViewProgress);
    }
    // This is reached only by a break; getResourceName gives the package:type/entry form of the
    // failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
