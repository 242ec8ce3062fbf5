/*
 * Fills a dashboard screen's views from its properties and from the metric that the site's metrics
 * manager returns for the configured metric ID. Both content frames are cleared, the header is
 * shown, and the basic screen layout is inflated into the main frame. The value, attribute, target
 * and gradient-bar views are then found through root and each is shown or hidden. Every section
 * looks up the metric on its own, and missing properties or a missing metric mostly lead to a
 * hidden view or empty text. Inflation must come before the fds_ lookups because those views live
 * in the inflated layout.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.res.ResourcesCompat
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.ui.custom.AttributeTextView
import com.telnoria.squeaks.ui.custom.GradientView
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT
import com.telnoria.squeaks.utility.extensions.setVisible

object BasicBuilder {

    fun build(screen: DashboardScreen, root: View) {
        val inflater = LayoutInflater.from(APP_CONTEXT)
        val metricsManager = screen.dashboard.site.metricsManager

        val layoutContent = root.findViewById<FrameLayout>(R.id.vhbds_layout_content)
        val layoutSecondary = root.findViewById<FrameLayout>(R.id.vhbds_layout_content_secondary)
        val layoutHeader = root.findViewById<FrameLayout>(R.id.vhbds_layout_header)
        val textHeader = root.findViewById<TextView>(R.id.vhbds_text_header)

        // Clearing first lets repeated calls replace the previous content instead of stacking
        // another copy of the layout.
        layoutContent?.removeAllViews()
        layoutSecondary?.removeAllViews()

        layoutHeader?.setVisible(true)
        textHeader?.let { tv ->
            tv.setVisible(true)
            tv.text = screen.headerText
        }

        // The layout is inflated without a parent and then attached here, so the root-based
        // lookups below can find its views.
        layoutContent.addView(inflater.inflate(R.layout.f_basic_dashboard_screen, null, false))

        // Determine metric display value
        val valueView = root.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.fds_text_value)
        // The value is shown unless the properties explicitly hide it, and null properties count
        // as showing it.
        val shouldShowMetricValue = !(screen.properties?.isHideMetricValue ?: false)

        if (shouldShowMetricValue) {
            valueView?.setVisible(true)

            val metricId = screen.properties?.metricID
            val metric = metricId?.let { metricsManager[it] }
            // With no metric ID or no metric, the view stays visible with empty text, drawn in
            // black because no color resource is found.
            val newText = metric?.current?.displayValue ?: ""
            valueView?.text = newText

            val colorResID = metric?.current?.color?.colorResID
            val textColor = colorResID?.let { ResourcesCompat.getColor(APP_CONTEXT.resources, it, null) }
            valueView?.setTextColor(textColor ?: Color.BLACK)
        } else {
            valueView?.setVisible(false)
        }


        // Determine Metric Attributes
        val attributeDisplay = root.findViewById<AttributeTextView>(R.id.fds_text_attributes)
        val selectedAttributeKeys = screen.properties?.attributes

        // Returns false when the metric ID, the metric, its current attributes or any non-blank
        // selected value is missing, and the caller then hides the view. On true, the view is
        // shown and given the values with a time of 5000.
        fun setupAttributeDisplay(keys: List<String>): Boolean {
            val metricId = screen.properties?.metricID ?: return false
            val metric = metricsManager[metricId] ?: return false
            val allAttributes = metric.current?.attributes ?: return false

            // Values follow the attribute map's entry order, not the order of keys. For example,
            // keys ["a","c"] with attributes {a="x", b="y", c=""} give ["x",""], which is shown
            // because "x" is not blank.
            val filteredValues = allAttributes.entries
                .filter { it.key in keys }
                .map { it.value as String }

            val attributeList = ArrayList(filteredValues)

            val hasValidValues = filteredValues.any { !it.isNullOrBlank() }

            if (!hasValidValues) return false

            attributeDisplay?.setVisible(true)
            attributeDisplay?.setTextItemsAndTime(attributeList, 5 * 1000L)
            return true
        }

        // Null properties or an empty key list hide the view without looking up the metric.
        if (screen.properties == null || selectedAttributeKeys.isNullOrEmpty()) {
            attributeDisplay.setVisible(false)
        } else if (!setupAttributeDisplay(selectedAttributeKeys)) {
            attributeDisplay?.setVisible(false)
        }


        // Setup Goal Text
        val metricId = screen.properties?.metricID
        val displayTarget = metricId?.let { metricsManager[it]?.current?.displayTarget } ?: ""
        val goalText = root.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.fds_text_target)

        // Both the goal and simple-gauge flags must be set, and a missing metric gives an empty
        // target, which hides the line.
        val shouldShowTitleAndGauge = (screen.properties?.isDisplayGoal ?: false) &&
                (screen.properties?.isDisplaySimpleGauge ?: false) &&
                displayTarget.isNotBlank()

        if (shouldShowTitleAndGauge) {
            goalText?.setVisible(true)
            goalText?.text = "Target: $displayTarget"
        } else {
            goalText?.setVisible(false)
        }


        // Setup Gradient Bar
        val containerLayout = root.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.fds_layout_bar)
        val gradientView = root.findViewById<GradientView>(R.id.fds_view_bar)
        val midLine = root.findViewById<Guideline>(R.id.fds_guideline_bar)

        // The bar shows only when the metric exists and its color coding type is not external
        val shouldShowGradient = (screen.properties?.isDisplaySimpleGauge ?: false) &&
                (screen.properties?.metricID?.let { metricsManager[it] }?.let { it.colorCodingType != Metric.ColorCodingType.EXTERNAL } == true)

        containerLayout?.setVisible(shouldShowGradient)

        val metric = screen.properties?.metricID?.let { metricsManager[it] }
        // GradientData is built whenever the metric exists, even when the bar is hidden.
        val gradientData = metric?.let { GradientData.build(it) }

        // When the bar is hidden, the gradient and guideline keep whatever state they already had.
        if (shouldShowGradient && gradientData != null) {
            gradientView?.drawGradient = true
            gradientView?.setColorsAndPositions(gradientData.colors, gradientData.gradientPositions)
            midLine?.setGuidelinePercent(gradientData.currentPosition)
        }
    }
}
