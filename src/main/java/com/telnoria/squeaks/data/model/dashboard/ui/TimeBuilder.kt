/*
 * Fills a dashboard card's view tree with a clock and an optional weather readout. It empties both
 * content frames, makes the header frame full height and hides its text, then inflates the clock
 * layout into the secondary content frame. The weather and clock views are looked up from root
 * only after that inflation, so this order must hold. The screen's properties decide whether the
 * weather views are shown and which formats and placement the two TextClocks get. Every lookup and
 * call is null-tolerant, so a missing view is skipped without error.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen.Properties.TimeDisplayType.BOTH
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen.Properties.TimeDisplayType.CUSTOM
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen.Properties.TimeDisplayType.DATE
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen.Properties.TimeDisplayType.TIME
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT
import com.telnoria.squeaks.utility.extensions.setVisible

object TimeBuilder {

    fun build(screen: DashboardScreen, root: View) {
        val inflater = LayoutInflater.from(APP_CONTEXT)

        val contentLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content)
        val contentLayoutSecondary = root.findViewById<FrameLayout>(R.id.vhbds_layout_content_secondary)
        val headerLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_header)
        val headerTextLayout = root.findViewById<TextView>(R.id.vhbds_text_header)

        // clean first
        contentLayout?.removeAllViews()
        // Both frames are emptied because the same frame ids are filled by other builders, such as
        // the web view builder, and old content would otherwise stay stacked under the clock.
        contentLayoutSecondary?.removeAllViews()
        headerLayout?.also {
            it.setVisible(true)
            it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        headerTextLayout?.setVisible(false)

        // Inflated without a parent, so the layout root's own width and height attributes are not
        // applied; addView below gives it the frame's default params instead.
        val contentClock = inflater.inflate(R.layout.f_time_dashboard_screen, null, false)

        contentLayoutSecondary?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        contentLayoutSecondary?.addView(contentClock)

        val isShowWeather = screen.properties?.isShowWeather ?: false

        // These ids belong to the inflated clock layout and are reachable from root only because
        // it was just added; if the secondary frame is missing they resolve to null and the
        // weather and clock steps do nothing.
        val temperatureTV = root.findViewById<TextView>(R.id.fds_text_temperature)
        val weatherLayout = root.findViewById<LinearLayout>(R.id.fds_layout_icons)
        val iconPrimaryImg = root.findViewById<ImageView>(R.id.fds_image_primary)
        val iconSecondaryImg = root.findViewById<ImageView>(R.id.fds_image_secondary)

        if (isShowWeather) {
            temperatureTV?.setVisible(true)
            weatherLayout?.setVisible(true)

            // A missing forecast or current reading is interpolated as the text null followed by
            // the degree sign.
            temperatureTV?.text = "${screen.dashboard.fiveDayForecast?.current?.temperature}°"
            // The value -1 selects the snowflake with a visible thermometer beside it; any other
            // value is used as the drawable id directly, and a null value falls back to the sunny
            // icon.
            when (val icon = screen.dashboard.fiveDayForecast?.current?.icon?.iconResource) {
                -1 -> {
                    iconPrimaryImg?.setImageResource(R.drawable.ic_snowflake)
                    iconSecondaryImg?.setVisible(true)
                    iconSecondaryImg?.setImageResource(R.drawable.ic_thermometer)
                }
                else -> {
                    iconSecondaryImg?.setVisible(false)
                    iconPrimaryImg?.setImageResource(icon ?: R.drawable.ic_weather_sunny)
                }
            }
        } else {
            temperatureTV?.setVisible(false)
            weatherLayout?.setVisible(false)
        }

        // populate time
        val primaryClock = root.findViewById<TextClock>(R.id.fds_clock_primary)
        val secondaryClock = root.findViewById<TextClock>(R.id.fds_clock_secondary)
        // TextClock picks between these by the device's 24-hour setting, so 14:05 shows as 02:05
        // PM with hh and a, or as 14:05 with HH.
        val format12Hour = "hh:mm a"
        val format24Hour = "HH:mm"
        when (screen.properties?.timeDisplayType) {
            TIME -> {
                primaryClock?.format12Hour = format12Hour
                primaryClock?.format24Hour = format24Hour
                primaryClock?.gravity = (Gravity.START or Gravity.CENTER_VERTICAL) // center

                secondaryClock?.setVisible(false)
            }
            DATE -> {
                // The same pattern is set for both modes because a date does not depend on the
                // 12/24-hour choice; it gives the full weekday name, full month name and an
                // unpadded day.
                primaryClock?.format12Hour = "EEEE MMMM d"
                primaryClock?.format24Hour = "EEEE MMMM d"
                primaryClock?.gravity = (Gravity.START or Gravity.CENTER_VERTICAL) // center

                secondaryClock?.setVisible(false)
            }
            // BOTH and CUSTOM are handled alike: time pinned to the bottom of the primary clock,
            // date shown in the secondary clock.
            BOTH, CUSTOM -> {
                primaryClock?.format12Hour = format12Hour
                primaryClock?.format24Hour = format24Hour
                primaryClock?.gravity = (Gravity.START or Gravity.BOTTOM) // bottom

                secondaryClock?.setVisible(true)
                secondaryClock?.format12Hour = "EEEE MMMM d"
                secondaryClock?.format24Hour = "EEEE MMMM d"
            }
            // With no display type, or no properties at all, the clocks keep whatever formats,
            // gravity and visibility the inflated layout gives them.
            null -> {
                // do nothing
            }
        }
    }
}
