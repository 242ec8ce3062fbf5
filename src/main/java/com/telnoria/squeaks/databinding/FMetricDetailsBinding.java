/*
 * Binds the f_metric_details layout, a LinearLayout root holding a combined chart, a bar section
 * built on a ConstraintLayout and guideline, icons, text labels and button rows. bind requires all
 * eighteen child views. It stops at the first one it cannot find and throws NullPointerException
 * with that view's resource name. Both inflate overloads build the tree and return through bind,
 * so a binding that exists always has every field set.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.telnoria.squeaks.R;

/**
 * Interface to access the views defined in the f_metric_details.xml layout file.
 */
public final class FMetricDetailsBinding implements ViewBinding {
    /**
     * Parent view.
     */
    @NonNull
    private final LinearLayout rootView;

    /***
     * Graph image.
     */
    @NonNull
    public final CombinedChart fmdChart;

    /**
     * Bar division guideline.
     */
    @NonNull
    public final Guideline fmdGuideBar;

    /**
     * Metric icon.
     */
    @NonNull
    public final ImageView fmdImageIcon;

    /**
     * Tune-in button icon.
     */
    @NonNull
    public final ImageView fmdImageTuneIn;

    /**
     * Bar layout.
     */
    @NonNull
    public final ConstraintLayout fmdLayoutBar;

    /**
     * Buttons layout.
     */
    @NonNull
    public final LinearLayout fmdLayoutButtons;

    /**
     * Simple bar layout.
     */
    @NonNull
    public final RelativeLayout fmdLayoutSimple;

    /**
     * Squeak me and Tune-In layout.
     */
    @NonNull
    public final LinearLayout fmdLayoutSqueakMe;

    /**
     * Tune-In layout.
     */
    @NonNull
    public final LinearLayout fmdLayoutTuneIn;

    /**
     * Over/Under label.
     */
    @NonNull
    public final TextView fmdTextChangeLabel;

    /**
     * Over/Under value.
     */
    @NonNull
    public final TextView fmdTextChangeValue;

    /**
     * Metric name.
     */
    @NonNull
    public final TextView fmdTextName;

    /**
     * Above Under label.
     */
    @NonNull
    public final TextView fmdTextTargetLabel;

    /**
     * Above/Under value.
     */
    @NonNull
    public final TextView fmdTextTargetValue;

    /**
     * Latest Tune-In label.
     */
    @NonNull
    public final TextView fmdTextTuneInLabel;

    /**
     * Latest value.
     */
    @NonNull
    public final TextView fmdTextValue;

    /**
     * Bar view.
     */
    @NonNull
    public final View fmdViewBar;

    /**
     * Spacer view.
     */
    @NonNull
    public final View fmdViewSpacer;

    /**
     * Private so that every instance comes from bind, which has already checked each argument
     * against null; the constructor itself only assigns.
     */
    private FMetricDetailsBinding(
            @NonNull LinearLayout rootView,
            @NonNull CombinedChart fmdChart,
            @NonNull Guideline fmdGuideBar,
            @NonNull ImageView fmdImageIcon,
            @NonNull ImageView fmdImageTuneIn,
            @NonNull ConstraintLayout fmdLayoutBar,
            @NonNull LinearLayout fmdLayoutButtons,
            @NonNull RelativeLayout fmdLayoutSimple,
            @NonNull LinearLayout fmdLayoutSqueakMe,
            @NonNull LinearLayout fmdLayoutTuneIn,
            @NonNull TextView fmdTextChangeLabel,
            @NonNull TextView fmdTextChangeValue,
            @NonNull TextView fmdTextName,
            @NonNull TextView fmdTextTargetLabel,
            @NonNull TextView fmdTextTargetValue,
            @NonNull TextView fmdTextTuneInLabel,
            @NonNull TextView fmdTextValue,
            @NonNull View fmdViewBar,
            @NonNull View fmdViewSpacer) {
        // Fields are final, so a binding always refers to the views found at bind time.
        this.rootView = rootView;
        this.fmdChart = fmdChart;
        this.fmdGuideBar = fmdGuideBar;
        this.fmdImageIcon = fmdImageIcon;
        this.fmdImageTuneIn = fmdImageTuneIn;
        this.fmdLayoutBar = fmdLayoutBar;
        this.fmdLayoutButtons = fmdLayoutButtons;
        this.fmdLayoutSimple = fmdLayoutSimple;
        this.fmdLayoutSqueakMe = fmdLayoutSqueakMe;
        this.fmdLayoutTuneIn = fmdLayoutTuneIn;
        this.fmdTextChangeLabel = fmdTextChangeLabel;
        this.fmdTextChangeValue = fmdTextChangeValue;
        this.fmdTextName = fmdTextName;
        this.fmdTextTargetLabel = fmdTextTargetLabel;
        this.fmdTextTargetValue = fmdTextTargetValue;
        this.fmdTextTuneInLabel = fmdTextTuneInLabel;
        this.fmdTextValue = fmdTextValue;
        this.fmdViewBar = fmdViewBar;
        this.fmdViewSpacer = fmdViewSpacer;
    }

    /**
     * Returns the same LinearLayout passed to bind, already cast, so callers need no cast of their
     * own.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FMetricDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating without a parent: the root gets no parent layout parameters and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FMetricDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching the view; the parent still supplies layout
        // parameters for the root.
        View root = inflater.inflate(R.layout.f_metric_details, parent, false);
        if (attachToParent) {
            // Only reached when attachToParent is true, which therefore needs a non-null parent.
            parent.addView(root);
        }
        // Whether or not the root was attached, binding is the same lookup pass over the new tree.
        return bind(root);
    }

    @NonNull
    public static FMetricDetailsBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // The labeled block replaces one throw per view with a single shared throw after it. Each
        // step stores its ID in id before the lookup, so a break leaves id pointing at the missing
        // view.
        missingId: {
            // Lookups run in alphabetical order of ID name, so when several views are absent the
            // one reported is the first in that order, not necessarily the first in the layout.
            id = R.id.fmd_chart;
            CombinedChart fmdChart = ViewBindings.findChildViewById(rootView, id);
            if (fmdChart == null) {
                break missingId;
            }

            // Guideline is a ConstraintLayout helper; it is required here like any visible view,
            // so removing it from the layout makes bind throw.
            id = R.id.fmd_guide_bar;
            Guideline fmdGuideBar = ViewBindings.findChildViewById(rootView, id);
            if (fmdGuideBar == null) {
                break missingId;
            }

            id = R.id.fmd_image_icon;
            ImageView fmdImageIcon = ViewBindings.findChildViewById(rootView, id);
            if (fmdImageIcon == null) {
                break missingId;
            }

            // The two ImageViews are required separately, so the icon and the tune-in image each
            // need their own ID in the layout.
            id = R.id.fmd_image_tune_in;
            ImageView fmdImageTuneIn = ViewBindings.findChildViewById(rootView, id);
            if (fmdImageTuneIn == null) {
                break missingId;
            }

            // Every lookup starts from rootView, so nesting inside the layout does not matter; a
            // view is found wherever it sits under the root.
            id = R.id.fmd_layout_bar;
            ConstraintLayout fmdLayoutBar = ViewBindings.findChildViewById(rootView, id);
            if (fmdLayoutBar == null) {
                break missingId;
            }

            id = R.id.fmd_layout_buttons;
            LinearLayout fmdLayoutButtons = ViewBindings.findChildViewById(rootView, id);
            if (fmdLayoutButtons == null) {
                break missingId;
            }

            id = R.id.fmd_layout_simple;
            RelativeLayout fmdLayoutSimple = ViewBindings.findChildViewById(rootView, id);
            if (fmdLayoutSimple == null) {
                break missingId;
            }

            id = R.id.fmd_layout_squeak_me;
            LinearLayout fmdLayoutSqueakMe = ViewBindings.findChildViewById(rootView, id);
            if (fmdLayoutSqueakMe == null) {
                break missingId;
            }

            id = R.id.fmd_layout_tune_in;
            LinearLayout fmdLayoutTuneIn = ViewBindings.findChildViewById(rootView, id);
            if (fmdLayoutTuneIn == null) {
                break missingId;
            }

            // Label and value TextViews are separate required lookups; dropping either one from
            // the layout makes bind throw even if its partner is present.
            id = R.id.fmd_text_change_label;
            TextView fmdTextChangeLabel = ViewBindings.findChildViewById(rootView, id);
            if (fmdTextChangeLabel == null) {
                break missingId;
            }

            id = R.id.fmd_text_change_value;
            TextView fmdTextChangeValue = ViewBindings.findChildViewById(rootView, id);
            if (fmdTextChangeValue == null) {
                break missingId;
            }

            id = R.id.fmd_text_name;
            TextView fmdTextName = ViewBindings.findChildViewById(rootView, id);
            if (fmdTextName == null) {
                break missingId;
            }

            id = R.id.fmd_text_target_label;
            TextView fmdTextTargetLabel = ViewBindings.findChildViewById(rootView, id);
            if (fmdTextTargetLabel == null) {
                break missingId;
            }

            id = R.id.fmd_text_target_value;
            TextView fmdTextTargetValue = ViewBindings.findChildViewById(rootView, id);
            if (fmdTextTargetValue == null) {
                break missingId;
            }

            id = R.id.fmd_text_tune_in_label;
            TextView fmdTextTuneInLabel = ViewBindings.findChildViewById(rootView, id);
            if (fmdTextTuneInLabel == null) {
                break missingId;
            }

            // fmd_text_value sorts before fmd_view_bar, so a layout missing both reports
            // fmd_text_value.
            id = R.id.fmd_text_value;
            TextView fmdTextValue = ViewBindings.findChildViewById(rootView, id);
            if (fmdTextValue == null) {
                break missingId;
            }

            id = R.id.fmd_view_bar;
            View fmdViewBar = ViewBindings.findChildViewById(rootView, id);
            if (fmdViewBar == null) {
                break missingId;
            }

            // This is the last lookup; passing it means all eighteen views were found and the
            // throw below is skipped.
            id = R.id.fmd_view_spacer;
            View fmdViewSpacer = ViewBindings.findChildViewById(rootView, id);
            if (fmdViewSpacer == null) {
                break missingId;
            }

            // The cast to LinearLayout happens only after every lookup has succeeded, so a root of
            // another type throws ClassCastException rather than the missing-view error.
            return new FMetricDetailsBinding((LinearLayout) rootView, fmdChart, fmdGuideBar,
                    fmdImageIcon, fmdImageTuneIn, fmdLayoutBar, fmdLayoutButtons, fmdLayoutSimple,
                    fmdLayoutSqueakMe, fmdLayoutTuneIn, fmdTextChangeLabel, fmdTextChangeValue,
                    fmdTextName, fmdTextTargetLabel, fmdTextTargetValue, fmdTextTuneInLabel,
                    fmdTextValue, fmdViewBar, fmdViewSpacer);
        }
        // For example, if fmd_layout_bar is absent, id still holds R.id.fmd_layout_bar and the
        // message ends with its full name in "package:id/fmd_layout_bar" form.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException here signals a layout that lacks a required view, not a null
        // argument.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
