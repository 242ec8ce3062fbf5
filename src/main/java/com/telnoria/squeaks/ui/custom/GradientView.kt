/*
 * A view that fills its whole area with a horizontal linear gradient, or with one flat color,
 * using the arrays given to setColorsAndPositions. Setting the arrays triggers a redraw. onDraw
 * rebuilds the shader from the current width on every pass, and paints only while drawGradient is
 * true.
 */
package com.telnoria.squeaks.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class GradientView : View {
    var drawGradient = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var colors: IntArray? = null
    private var positions: FloatArray? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun setColorsAndPositions(colors: IntArray, gradientPoints: FloatArray) {
        // Each color pairs with the position at the same index, as LinearGradient expects.
        require (colors.size == gradientPoints.size) { "Both arguments must have the same number of elements." }
        this.colors = colors
        this.positions = gradientPoints
        invalidate()
        requestLayout()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (colors != null && positions != null) {
            if (colors!!.size > 1) {
                // The shader is rebuilt on each draw, so the gradient always spans from x 0 to the
                // view's current width.
                paint.shader =
                    LinearGradient(0f, 0f, width.toFloat(), 0f, colors!!, positions!!, Shader.TileMode.MIRROR)
            } else {
                // LinearGradient needs at least two colors, so a single color clears the shader
                // and the paint fills with that color.
                paint.shader = null
                paint.color = colors!![0]
            }
            // Shader and color are prepared even while drawing is off. Changing drawGradient does
            // not call invalidate by itself.
            if (drawGradient) {
                canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            }
        }
    }
}
