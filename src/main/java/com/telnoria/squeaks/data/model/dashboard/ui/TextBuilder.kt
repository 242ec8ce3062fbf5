/*
 * Shows a dashboard screen's plain text in the header area. build clears both content containers,
 * makes the header visible and stretches it to its parent's full height. It then writes the
 * screen's text into the header TextView, using the same container ids as ImagesBuilder.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.utility.extensions.visible

object TextBuilder {
    fun build(screen: DashboardScreen, root: View) {
        val layoutContent: FrameLayout? =
            root.findViewById(R.id.vhbds_layout_content)
        val layoutSecondary: FrameLayout? =
            root.findViewById(R.id.vhbds_layout_content_secondary)
        val layoutHeader: FrameLayout? =
            root.findViewById(R.id.vhbds_layout_header)
        val textHeader: TextView? =
            root.findViewById(R.id.vhbds_text_header)
        layoutContent?.removeAllViews()
        layoutSecondary?.removeAllViews()
        layoutHeader?.visible = true
        // The height is changed in place on the existing params. ImagesBuilder only hides the
        // header, so the stretched height stays when the root is reused.
        layoutHeader?.let { it.layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT }
        textHeader?.visible = true
        // Missing text writes an empty string, which clears any text left from an earlier screen.
        textHeader?.text = screen.properties?.text ?: ""
    }
}
