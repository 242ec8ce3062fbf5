/*
 * Draws a half-ring gauge across the top of the view, colored either by a sweep gradient or by one
 * solid color. setColorsAndPositions checks that colors and gradient points match in count, scales
 * the points, stores them with current and asks for a redraw. onDraw returns early until both
 * arrays are set, then builds its paint once and reuses it.
 */
package com.telnoria.squeaks.ui.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.core.graphics.drawable.toBitmap
import com.telnoria.squeaks.R
import com.telnoria.squeaks.utility.extensions.Extensions
import kotlin.math.cos
import kotlin.math.sin

/**
 * Class to display a gradient-colored arc gauge view.
 */
class GradientGaugeView : View {

    companion object {
        private fun dpToPx(dp: Int): Float {
            return dp * Resources.getSystem().displayMetrics.density
        }
    }

    private var paint: Paint? = null
    private var positions: FloatArray? = null
    private var colors: IntArray? = null
    private var current: Float = 0F
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bitmap by lazy {
        AppCompatDrawableManager.get().getDrawable(Extensions.APP_CONTEXT, R.drawable.ic_triangle).toBitmap(
            arcWidth.toInt(), arcWidth.toInt(), Bitmap.Config.ARGB_8888)
    }
    private val pointerMatrix = Matrix()

    // Fixed arc width on phones, relative to the width on tablets.
    val arcWidth: Float
        get() = dpToPx(24).takeIf { !resources.getBoolean(R.bool.isTablet) } ?: width * 0.1F

    private val pointerAngle: Float
        get() = current * 180F

    private val pointerX: Float
        get() = -((height - arcWidth) * cos(pointerAngle.toRadians())) + width * 0.5F

    private val pointerY: Float
        get() = height - (height - arcWidth) * sin(pointerAngle.toRadians())

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    fun setColorsAndPositions(colors: IntArray, current: Float, gradientPoints: FloatArray) {
        val cols = colors.size
        val pos = gradientPoints.size
        // A SweepGradient needs one position per color, so a count mismatch fails here instead of
        // at draw time.
        if (cols != pos) {
            throw IllegalArgumentException("Both arguments must have the same number of elements.")
        }
        this.colors = colors
        // Each point is divided by 2.5, so points 0, 0.5 and 1.0 become 0, 0.2 and 0.4 of a full
        // turn, which is 0, 72 and 144 degrees past the gradient's start.
        positions = gradientPoints.mapIndexed { _, point -> point / 2.5F }.toFloatArray()
        this.current = current
        invalidate()
        requestLayout()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val cols = colors ?: return
        val pos = positions ?: return
        // Built only on the first draw that has data, so stroke width, gradient centre and colors
        // come from the view size and arrays at that moment.
        if (paint == null) {
            paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = arcWidth
                if (cols.size > 1) {
                    // The sweep is centred at the bottom middle, close to the arc's centre; a
                    // single color cannot form a gradient, so that case uses a solid color.
                    shader = SweepGradient(width / 2F, height.toFloat(), cols, pos).apply {
                        val m = Matrix()
                        getLocalMatrix(m)
                        // Turns the gradient's zero angle 150 degrees counter-clockwise, from
                        // pointing right to 210 degrees, which is 30 degrees past the arc's start
                        // at 180.
                        m.preRotate(-150F, width / 2F, height.toFloat())
                        setLocalMatrix(m)
                    }
                } else {
                    color = cols[0]
                }
            }
        }
        // The oval reaches from 12dp to twice the view height, so its centre sits 6dp below the
        // bottom edge; its upper half, from 180 through 180 more degrees, is the visible gauge.
        paint?.let { paint ->
            canvas?.drawArc(dpToPx(12), dpToPx(12), width - dpToPx(12), 2 * height.toFloat(),
                    180F, 180F, false, paint)
        }
    }

    private fun Float.toRadians(): Float = (this * (Math.PI / 180.0)).toFloat()
}
