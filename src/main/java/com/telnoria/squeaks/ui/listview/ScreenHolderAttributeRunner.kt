/*
 * Rotates the attribute line of a screen holder: each run reads the attribute name at the holder's
 * counter, looks up its value on the metric's current data, shows or hides the text view, advances
 * the counter and reposts itself on the adapter's handler. Nothing is reposted when the attributes
 * are missing or empty, or when the display type is not basic, chart or gauge.
 */
package com.telnoria.squeaks.ui.listview

import android.view.View
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.ui.custom.AttributeTextView

// Shows the next attribute of the current metric and reschedules itself every five seconds
class ScreenHolderAttributeRunner(private val holder: DashboardScreensAdapter.ScreenHolder) : Runnable {
    override fun run() {
        val sc = holder.screen?.properties?.attributes ?:return

        when(holder.screen?.properties?.displayType) {
            DashboardScreen.Properties.DisplayType.BASIC, DashboardScreen.Properties.DisplayType.CHART, DashboardScreen.Properties.DisplayType.GAUGE -> {
                if (sc.isEmpty()) {
                    return
                }
                // Wraps the index into range: with 3 attributes and a count of 3, the first one is
                // shown.
                holder.count %= sc.size
                val s = sc[holder.count]
                val str = holder.metric?.current?.attributes?.get(s)

                val view: AttributeTextView? = holder.root.findViewById(R.id.fds_text_attributes)
                if (str.isNullOrBlank()) {
                    view?.visibility = View.GONE
                } else {
                    view?.visibility = View.VISIBLE
                    view?.text = str
                }
                holder.count++

                holder.adapter.handler.postDelayed(this, 5000L)
            }
            else -> {
            }
        }
    }
}
