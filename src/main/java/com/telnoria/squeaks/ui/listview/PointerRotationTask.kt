/*
 * Turns a gauge pointer image to match the gradient position, using the view's measured size, so
 * the result depends on layout having already run.
 */
package com.telnoria.squeaks.ui.listview

import android.graphics.Matrix
import android.widget.ImageView
import kotlin.math.round

internal class PointerRotationTask(private val fdsPointer: ImageView,
                                   private val gradientData: com.telnoria.squeaks.data.model.dashboard.ui.GradientData) : Runnable {
    override fun run() {
        val matrix = Matrix()
        // Maps currentPosition to degrees: 0 gives -90, 0.5 gives 0 (upright) and 1 gives 90.
        val angle = gradientData.currentPosition * 180f - 90
        val imageWidth = fdsPointer.drawable.intrinsicWidth
        val viewWidth = fdsPointer.measuredWidth
        val viewHeight = fdsPointer.measuredHeight
        val viewCenterX = viewWidth / 2f
        // fix alignment so bottom center of image is anchor for rotation
        val leftTranslation = round(viewCenterX - (imageWidth / 2f))

        matrix.setTranslate(leftTranslation,0f)
        // The pivot is the view's bottom center, and the translation before it centers the image
        // horizontally.
        matrix.postRotate(angle, (viewWidth / 2f), viewHeight.toFloat())
        fdsPointer.imageMatrix = matrix
    }
}
