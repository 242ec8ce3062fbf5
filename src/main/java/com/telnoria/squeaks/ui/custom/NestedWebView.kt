/*
 * A WebView that acts as a nested scrolling child, so a scrolling parent can take part of each
 * vertical drag before and after the page scrolls. onTouchEvent offers each move to the parent as
 * a pre-scroll and works out how much the page can take. It then reports the rest as a nested
 * scroll and passes an adjusted copy of the event to WebView. The NestedScrollingChild methods
 * forward to a NestedScrollingChildHelper, which tracks the parent from startNestedScroll on down
 * until stopNestedScroll on up, cancel or a second pointer.
 */
package com.telnoria.squeaks.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import kotlin.math.max

class NestedWebView: WebView, NestedScrollingChild {
    private var _lastMotionY = 0
    /**
     * Running total of how far the parent has moved this view in the window during the current
     * gesture.
     */
    private var _nestedYOffset = 0
    private val _childHelper: NestedScrollingChildHelper
    /**
     * Reused output arrays; index 1 holds the parent's consumed y and this view's y shift in the
     * window.
     */
    private val _scrollConsumed = IntArray(2)
    private val _scrollOffset = IntArray(2)

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // The copy can be shifted for WebView without touching ev. It is recycled either in the
        // move branch or at the end, never twice.
        val trackedEv = MotionEvent.obtain(ev)
        val action = trackedEv.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            _nestedYOffset = 0
        }
        var retValue = false
        if (ev != null) {
            val y = ev.y.toInt()
            // y is read before this shift. Down, up and cancel pass the shifted ev to WebView,
            // while move passes the copy.
            ev.offsetLocation(0f, _nestedYOffset.toFloat())
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    _lastMotionY = y
                    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                    retValue = super.onTouchEvent(ev)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Positive deltaY means the finger moved up. Example: last 500 and y 470 give
                    // 30.
                    var deltaY = _lastMotionY - y
                    if (dispatchNestedPreScroll(0, deltaY, _scrollConsumed, _scrollOffset)) {
                        // Example: deltaY 30 with 10 consumed by the parent leaves 20 for the
                        // page.
                        deltaY -= _scrollConsumed[1]
                        trackedEv.offsetLocation(0f, _scrollOffset[1].toFloat())
                        _nestedYOffset += _scrollOffset[1]
                    }
                    // Removing the window shift keeps the next delta measured in the frame the
                    // view has after the parent moved it.
                    _lastMotionY = y - _scrollOffset[1]
                    val oldY = scrollY
                    var newScrollY = oldY + deltaY
                    // Clamped at 0 only. Example: scrollY 5 and deltaY -20 give newScrollY 0,
                    // dyConsumed -5 and dyUnconsumed -15 for the parent.
                    newScrollY = max(0, newScrollY)
                    val dyConsumed = newScrollY - oldY
                    val dyUnconsumed = deltaY - dyConsumed
                    if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed,
                            _scrollOffset)) {
                        _lastMotionY -= _scrollOffset[1]
                        trackedEv.offsetLocation(0f, _scrollOffset[1].toFloat())
                        _nestedYOffset += _scrollOffset[1]
                    }
                    // WebView scrolls itself from the shifted copy; nothing here calls scrollBy.
                    retValue = super.onTouchEvent(trackedEv)
                    trackedEv.recycle()
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_POINTER_DOWN -> {
                    stopNestedScroll()
                    retValue = super.onTouchEvent(ev)
                }
            }
        }
        if (action != MotionEvent.ACTION_MOVE) {
            trackedEv.recycle()
        }
        return retValue
    }

    // Nested scrolling is always kept enabled, whatever is requested.
    override fun setNestedScrollingEnabled(enabled: Boolean) {
        _childHelper.isNestedScrollingEnabled = true
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return _childHelper.isNestedScrollingEnabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return _childHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        _childHelper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return _childHelper.hasNestedScrollingParent()
    }

    /**
     * offsetInWindow receives how far this view moved in the window, which onTouchEvent uses to
     * correct its coordinates.
     */
    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return _childHelper
            .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        return _childHelper
            .dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedFling(
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        return _childHelper
            .dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return _childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    constructor(context: Context) : this(context, null)
    /**
     * The shorter constructors fall through to this one with the platform WebView style as
     * default.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs, android.R.attr.webViewStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The helper must exist before isNestedScrollingEnabled is set, because the overridden
        // setter writes through it.
        _childHelper = NestedScrollingChildHelper(this)
        isNestedScrollingEnabled = true
    }

    companion object {
        private const val TAG = "NestedWebView"
    }
}
