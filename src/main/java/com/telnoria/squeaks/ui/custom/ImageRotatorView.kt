/*
 * An image view that cycles through a list of references, in order or at random, at a fixed
 * interval. Each image is loaded with Picasso from the route joined to the active site's endpoint.
 * setup stores the list and restarts the cycle, and a Handler created on first attach runs
 * changeImage, which reposts itself after each interval. The launched flag records whether a post
 * is pending, so attach and setup do not start a second loop, and detach removes the pending post.
 */
package com.telnoria.squeaks.ui.custom

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.telnoria.squeaks.data.model.Reference
import com.telnoria.squeaks.data.model.site.Sites
import java.lang.ref.WeakReference
import kotlin.random.Random

class ImageRotatorView : AppCompatImageView {
    /**
     * Holds the view only weakly and adds no message handling. It is used only to post and remove
     * runnable on the looper of the thread that created it during attach.
     */
    private class WeakHandler(imageRotatorView: ImageRotatorView) : Handler() {
        private var reference: WeakReference<ImageRotatorView> = WeakReference(imageRotatorView)
    }

    private var references: List<Reference> =  emptyList()
    private var timeIntervalMs: Long = 0
    private var shuffle = false
    private var launched = false
    private val runnable: Runnable = Runnable { changeImage() }
    /**
     * Stays null until the first attach, so a setup before then cannot post and leaves launched
     * false.
     */
    private var handler: WeakHandler? = null
    /**
     * Index of the next reference in order mode. It also advances in shuffle mode, where it is not
     * read.
     */
    private var currentIndex = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    fun setup(references: List<Reference>, timeIntervalMs: Long, shuffle: Boolean) {
        currentIndex = 0
        this.references = references
        this.timeIntervalMs = timeIntervalMs
        this.shuffle = shuffle
        handler?.removeCallbacks(runnable)
        // When not attached, launched stays false and onAttachedToWindow starts the loop later.
        launched = if (isAttachedToWindow) handler?.post(runnable) ?: false else false
    }

    fun changeImage() {
        // When this check fails no image loads, but the postDelayed at the end still reschedules
        // while the interval is positive.
        if (isAttachedToWindow && references.isNotEmpty() && timeIntervalMs > 0L) {
            Sites.getActiveSite()?.let { site ->
                val reference = if (shuffle) {
                    references[Random.nextInt(references.size)]
                } else {
                    references[currentIndex]
                }
                // A null endpoint skips this image, the scale type and the index step, but the
                // reschedule below still runs.
                val path = (site.networkStateManager.activeEndpoint ?: return@let).toString() + reference.route
                // A null fit returns from changeImage entirely, so no reschedule follows and
                // rotation stops until setup or a new attach posts again.
                val fit = reference.fit ?: return@changeImage
                scaleType = when (fit) {
                    Reference.FitType.CONTAIN -> ImageView.ScaleType.CENTER_INSIDE
                    Reference.FitType.STRETCH -> ImageView.ScaleType.FIT_XY
                    Reference.FitType.PHOTO -> ImageView.ScaleType.FIT_CENTER
                }
                Sites.getActiveSite()?.mediaLibrary?.picasso?.load(path)?.into(this)
                // Example: with three references and currentIndex 2, the prefix increment gives 3,
                // and 3 % 3 wraps to 0.
                currentIndex = (++currentIndex % references.size)
            }
        }
        if (timeIntervalMs > 0L) {
            handler?.postDelayed(runnable, timeIntervalMs)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (handler == null) {
            handler = WeakHandler(this)
        }
        // The first attach after a setup that could not post starts the loop; the loop stops on
        // detach and the next attach starts it again.
        if(!launched) {
            launched = handler?.post(runnable) ?: false
        }
    }

    override fun onDetachedFromWindow() {
        // Removing the pending post stops the loop while the view is off screen.
        handler?.removeCallbacks(runnable)
        launched = false
        super.onDetachedFromWindow()
    }
}
