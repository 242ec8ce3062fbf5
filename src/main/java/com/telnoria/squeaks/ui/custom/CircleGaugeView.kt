/*
 * Draws a ring gauge: first a grey full circle as the track, then, once a color is set, a colored
 * arc from the top whose sweep in degrees is the given position. setColorAndPosition stores both
 * values and asks for a redraw and a new layout pass. The paint is created on the first draw and
 * reused after that.
 */
package com.telnoria.squeaks.ui.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.telnoria.squeaks.R

/**
 * Simple class to establish (and update) a circular gauge.
 */
class CircleGaugeView : View {

    companion object {
        private fun dpToPx(dp: Int): Float {
            return dp * Resources.getSystem().displayMetrics.density
        }
    }

    /**
     * All three stay null until first needed or set; while color is null, only the grey track is
     * drawn.
     */
    private var paint: Paint? = null
    private var position: Float? = null
    private var color: Int? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    fun setColorAndPosition(color: Int, position: Float) {
        this.color = color
        this.position = position
        invalidate()
        requestLayout()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (paint == null) {
            paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                // Fixed stroke on phones, relative to the width on tablets.
                strokeWidth = dpToPx(24).takeIf { !resources.getBoolean(R.bool.isTablet) } ?: width * 0.1F
            }
        }
        paint?.let { paint ->
            paint.color = 0xFFAAAAAA.toInt()
            // The 12dp inset on each side is half the 24dp phone stroke, so on phones the ring's
            // outer edge meets the view bounds.
            canvas?.drawArc(dpToPx(12), dpToPx(12), width - dpToPx(12), height - dpToPx(12),
                    270F, 360F, false, paint)
            val pos = position
            val col = color
            if (col != null) {
                paint.color = col
                // Sweeps clockwise from 270 degrees, the top, by position degrees, so 90 fills the
                // top-right quarter; a null or NaN position draws half the ring.
                canvas?.drawArc(dpToPx(12), dpToPx(12), width - dpToPx(12), height - dpToPx(12),
                        270F, pos?.takeIf { !it.isNaN() } ?: 180F, false, paint)
            }
        }
    }
}
