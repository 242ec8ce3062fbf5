/*
 * Fills a dashboard view's content area with a rotating-image screen. build clears the primary and
 * secondary content containers and hides the header. It then inflates the image layout into the
 * primary container and configures the ImageRotatorView inside it with the screen's files, a
 * display duration and a shuffle flag. Every lookup is nullable, so a root lacking a container
 * just skips that step.
 */
package com.telnoria.squeaks.data.model.dashboard.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.ui.custom.ImageRotatorView
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT
import com.telnoria.squeaks.utility.extensions.visible

object ImagesBuilder {
    fun build(screen: DashboardScreen, root: View) {
        val inflater = LayoutInflater.from(APP_CONTEXT)
        val layoutContent: FrameLayout? =
            root.findViewById(R.id.vhbds_layout_content)
        val layoutSecondary: FrameLayout? =
            root.findViewById(R.id.vhbds_layout_content_secondary)
        val layoutHeader: FrameLayout? =
            root.findViewById(R.id.vhbds_layout_header)
        // Clearing first lets the same root be reused for another screen type without old views
        // piling up.
        layoutContent?.removeAllViews()
        layoutSecondary?.removeAllViews()
        layoutHeader?.visible = false

        // With no parent given, the layout's root layout_ attributes are ignored, and addView
        // applies the container's default params.
        val imageLayout = inflater.inflate(R.layout.f_image_dashboard_screen, null, false)
        layoutContent?.addView(imageLayout)
        // The view is looked up after adding, so it is normally found only when the content
        // container exists.
        val rotatingImageView = root.findViewById<ImageRotatorView>(R.id.fds_image)
        rotatingImageView?.setup(
            screen.properties?.files ?: emptyList(),
            (screen.properties?.duration ?: 0) * 1000L,
            screen.properties?.shuffle == true
        )
    }
}
