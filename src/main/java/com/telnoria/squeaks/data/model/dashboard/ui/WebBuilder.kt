/*
 * Replaces a dashboard card's content with a full-size web view that loads the screen's URL. Both
 * content frames are emptied and the header hidden, the web layout is inflated into the primary
 * frame, and only then is the web view found from root and configured.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.ui.custom.NestedWebView
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT
import com.telnoria.squeaks.utility.extensions.setVisible

object WebBuilder {

    fun build(screen: DashboardScreen, root: View) {
        val inflater = LayoutInflater.from(APP_CONTEXT)
        val contentLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_content)
        val contentLayoutSecondary = root.findViewById<FrameLayout>(R.id.vhbds_layout_content_secondary)
        val headerLayout = root.findViewById<FrameLayout>(R.id.vhbds_layout_header)

        // clean first
        contentLayout?.removeAllViews()
        contentLayoutSecondary?.removeAllViews()
        headerLayout?.setVisible(false)

        // inflate the web view
        val myView = inflater.inflate(R.layout.f_web_dashboard_screen, null, false)
        // The web view lookup below depends on this add; with no primary frame the lookup returns
        // null and nothing is configured or loaded.
        contentLayout?.addView(myView)

        root.findViewById<NestedWebView>(R.id.fds_webview)?.also {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.settings.javaScriptEnabled = true
            // Together with useWideViewPort, the page honours its viewport width and starts zoomed
            // out so its full width fits the view.
            it.settings.loadWithOverviewMode = true
            it.settings.useWideViewPort = true
            it.isHorizontalScrollBarEnabled = true
            it.isVerticalScrollBarEnabled = true

            // Without a URL the web view is configured but stays empty.
            screen.properties?.url?.also { url ->
                it.loadUrl(url)
            }
        }
    }
}
