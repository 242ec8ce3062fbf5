/*
 * Scroll container whose measured height never exceeds maxHeight. That value comes from the first
 * styleable attribute in XML or else from Extensions.toPx(240). Every measure pass replaces the
 * parent's height constraint with an AT_MOST cap at that value.
 */
package com.telnoria.squeaks.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import com.telnoria.squeaks.R
import com.telnoria.squeaks.utility.extensions.Extensions

/**
 * Basic [NestedScrollView] subclass to allow for a maximum height.
 */
class DataSetScrollView : NestedScrollView {

    companion object {
        private const val DEFAULT_HEIGHT = 240
    }

    var maxHeight: Int =
        Math.rint(Extensions.toPx(DEFAULT_HEIGHT).toDouble()).toFloat().toInt()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // In the layout editor preview the XML attribute is not read, so the default height stays.
        if (!isInEditMode) {
            init(context, attrs)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (!isInEditMode) {
            init(context, attrs)
        }
    }

    private fun init(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DataSetScrollView)
        // Reads the first styleable attribute, falling back to the default 240dp in pixels.
        maxHeight = typedArray.getDimensionPixelSize(0, maxHeight)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is dropped: content 500px tall with maxHeight 400 measures at
        // 400 and scrolls, while 100px of content measures at 100.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST))
    }
}
