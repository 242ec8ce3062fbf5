/*
 * Fills a dashboard screen's root view with a gauge for one metric. It clears the content
 * containers, shows the header and inflates a semicircle or circle layout. It then reads the
 * metric by ID from the site's metrics manager to set the value text and color, the chosen
 * attributes, the target line and the gauge. Every widget after the header is found through root,
 * so the inflated layout must be attached before those lookups. Pointer placement is deferred with
 * post because it needs measured sizes.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.ui.custom.AttributeTextView
import com.telnoria.squeaks.ui.custom.CircleGaugeView
import com.telnoria.squeaks.ui.custom.GradientGaugeView
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT
import com.telnoria.squeaks.utility.extensions.toPx
import com.telnoria.squeaks.utility.extensions.visible

/**
 * Creates and populates gauge view
 */
object GaugeBuilder {
    fun build(screen: DashboardScreen, root: View) {
        val layoutInflater = LayoutInflater.from(APP_CONTEXT)
        val metricsManager = screen.dashboard.site.metricsManager
        val contentLayoutContainer = root.findViewById<FrameLayout>(R.id.vhbds_layout_content)
        val contentLayoutSecondaryContainer = root.findViewById<FrameLayout>(R.id.vhbds_layout_content_secondary)
        val headerContainer = root.findViewById<FrameLayout>(R.id.vhbds_layout_header)
        val headerTextView = root.findViewById<TextView>(R.id.vhbds_text_header)
        // Clearing both containers first keeps repeated builds on the same root from stacking
        // layouts, so the fds_ lookups below find only the new views.
        contentLayoutContainer?.removeAllViews()
        contentLayoutSecondaryContainer?.removeAllViews()
        headerContainer?.visible = true
        headerTextView?.visible = true
        headerTextView?.text = screen.headerText
        val layoutItemID = when (screen.properties?.gaugeType) {
            DashboardScreen.Properties.GaugeType.SEMICIRCLE -> R.layout.f_gauge_dashboard_screen
            DashboardScreen.Properties.GaugeType.CIRCLE -> R.layout.f_circle_gauge_dashboard_screen
            else -> R.layout.f_gauge_dashboard_screen
        }

        // Add the metric value display to the content area
        val layout = layoutInflater.inflate(layoutItemID, null, false)
        // The layout is inflated without a parent and attached here, and only after this do the
        // fds_ IDs resolve from root.
        contentLayoutContainer?.addView(layout)

        // Get the metric value textview and update the metric value.
        val metricTextView = root.findViewById<AppCompatTextView>(R.id.fds_text_value)
        // Shows an empty string when the properties, the metric ID, the metric or its current
        // value is missing.
        metricTextView?.text = screen.properties?.metricID?.let {metricID->
            metricsManager.get(metricID)?.current?.displayValue
        }?: ""

        // Resolves the current value's color resource to a color int, falling back to black, and
        // the same color later tints the circle gauge.
        val metricColor = screen.properties?.metricID?.let {metricID->
            metricsManager.get(metricID)?.current?.color?.colorResID?.let {colorResID->
                ResourcesCompat.getColor(APP_CONTEXT.resources, colorResID,null)
            }
        }?: Color.BLACK

        // Set the metric value color from the current metric color
        metricTextView?.setTextColor(metricColor)

        val attributesTextView = root.findViewById<AttributeTextView>(R.id.fds_text_attributes)
        // If attributes to be shown and metric has attributes, create gauge attribute view.
        val attributes = if (screen.properties?.attributes != null
            && screen.properties?.attributes?.isNotEmpty() == true) {
            // With no configured keys this whole expression is null, which hides the attribute
            // view further down.
            screen.properties?.metricID?.let { metricID ->
                metricsManager.get(metricID)?.current?.attributes
            }
        }
        else {
            null
        }

        // Update the attribute TextView
        attributes?.also {
            if (attributesTextView != null) {
                // Keeps only the values whose key is among the screen's configured keys, in the
                // map's entry order, so keys [a] over {a=1, b=2} give [1].
                val list = attributes.entries.filter {
                    screen.properties?.attributes?.contains(it.key)?: false
                }.map { it.value }
                attributesTextView.visible = true
                attributesTextView.setTextItemsAndTime(list, 5 * 1000)
            }
        } ?: run {
            // Reached only when attributes is null, because when attributes exist but the view is
            // absent, also still returns non-null and nothing is hidden.
            attributesTextView?.visible = false
        }

        val metricTargetText =  (screen.properties?.metricID?.let {metricID->
            metricsManager.get(metricID)?.current?.displayTarget
        }?: "")

        val metricTargetTextView = root.findViewById<AppCompatTextView>(R.id.fds_text_target)
        // The target line needs both the display-goal flag and non-blank target text.
        if (screen.properties?.isDisplayGoal == true && metricTargetText.isNotBlank()) {
            metricTargetTextView.visible = true
            metricTargetTextView.text = "Target: $metricTargetText"
        }
        else {
            metricTargetTextView.visible = false
        }


        // Get the gauge data for the selected metric
        val data =
            screen.properties?.metricID?.let { metricID ->
                metricsManager.get(metricID)?.let {
                    GradientData.build(it)
                }
            }

        // When there are no properties, no metric ID or no metric, data is null and neither the
        // gauge nor the pointer is touched.
        data?.let {
            val pointerView = root.findViewById<ImageView?>(R.id.fds_pointer)

            when (screen.properties?.gaugeType) {
                DashboardScreen.Properties.GaugeType.SEMICIRCLE -> {
                    val gaugeView = root.findViewById<GradientGaugeView>(R.id.fds_gauge)
                    val gradientData = it

                    if (gaugeView != null) {
                        gaugeView.setColorsAndPositions(
                            gradientData.colors,
                            gradientData.currentPosition,
                            gradientData.gradientPositions
                        )
                        // Posting runs the block after layout, so measuredWidth and measuredHeight
                        // hold real sizes.
                        pointerView?.post {
                            pointerView.visible = true
                            // Rotation range (-90 deg for 0 position, +90 degrees for 1 position)
                            pointerView.rotation = (gradientData.currentPosition * 180f) - 90f

                            // The pointer is a square one tenth of the gauge width, so a 400 px
                            // wide gauge gives a 40 x 40 pointer.
                            val layoutParams = ConstraintLayout.LayoutParams(
                                (gaugeView.measuredWidth * 0.1f).toInt(),
                                (gaugeView.measuredWidth * 0.1f).toInt()
                            )
                            layoutParams.dimensionRatio = "1:1"
                            layoutParams.circleConstraint = R.id.fds_fulcrum
                            // ConstraintLayout circle angles run clockwise from the top, so 0 maps
                            // to 270 and 1 maps to 90. Below 0.5 the code adds 270 instead of
                            // subtracting 90 to stay non-negative, so 0.25 gives 315 rather than
                            // -45.
                            layoutParams.circleAngle =
                                if (gradientData.currentPosition >= 0.5f) (gradientData.currentPosition * 180f) - 90f else (gradientData.currentPosition * 180f) + 270f
                            // With a gauge 200 px tall and 400 px wide the radius is 200 - 40 -
                            // 8.toPx().
                            layoutParams.circleRadius =
                                (gaugeView.measuredHeight - (gaugeView.measuredWidth * 0.1f) - 8.toPx()).toInt()
                            pointerView.layoutParams = layoutParams
                        }
                    }
                }

                DashboardScreen.Properties.GaugeType.CIRCLE -> {
                    val circleGaugeView = root.findViewById<CircleGaugeView>(R.id.fds_gauge)
                    // The position scales to a full-circle sweep, so 0.5 becomes 180 degrees.
                    circleGaugeView.setColorAndPosition(metricColor, it.currentPosition * 360f)
                    pointerView?.visible = false
                }
                else -> {}
            }
        }
    }
}
