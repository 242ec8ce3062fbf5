package com.telnoria.squeaks.ui.custom

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.lang.ref.WeakReference

/**
 * Simple class that cycles through a list of text items,
 * changing the text after each time interval.
 */
class AttributeTextView : AppCompatTextView {

    private class WeakHandler(textView: AttributeTextView) : Handler() {
        private var reference = WeakReference(textView)
    }

    private var handler: WeakHandler? = null
    private var launched = false

    private val runnable = Runnable {
        changeText()
    }

    private var textItems: List<String> = emptyList()
    private var timeIntervalMs = 0L
    private var currentIndex = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setTextItemsAndTime(textItems: List<String>, timeIntervalMs: Long) {
        currentIndex = 0
        this.textItems = textItems
        this.timeIntervalMs = timeIntervalMs
        handler?.removeCallbacks(runnable)
        // True only if the view is attached and has a handler; otherwise
        // attaching starts the cycle.
        launched = isAttachedToWindow && handler?.post(runnable) == true
    }

    internal fun changeText() {
        if (isAttachedToWindow && textItems.isNotEmpty() && timeIntervalMs > 0) {
            text = textItems[currentIndex]
            // Wraps around, so with three items the index goes 0, 1, 2, 0.
            currentIndex = ++currentIndex % textItems.size
        }
        // Reposts once an interval is set, so the cycle keeps running while attached, even with no
        // items; before that, setTextItemsAndTime starts it.
        if (timeIntervalMs > 0) handler?.postDelayed(runnable, timeIntervalMs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (handler == null) {
            handler = WeakHandler(this)
        }
        // Starts the cycle only if setting the items could not post it.
        if (!launched) {
            handler?.post(runnable)
        }
    }

    override fun onDetachedFromWindow() {
        handler?.removeCallbacks(runnable)
        launched = false
        super.onDetachedFromWindow()
    }
}
