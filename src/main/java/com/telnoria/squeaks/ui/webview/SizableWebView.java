/*
 * WebView that can cap its measured height and reports every measure pass to a listener. onMeasure
 * lets WebView measure normally, then clamps the height to _maxHeight when it is exceeded and
 * records in _isConstrained whether clamping happened. Callers can read that through
 * isConstrained, for example from OnMeasureListener.onMeasure, which fires at the end of the same
 * pass. onWindowVisibilityChanged pauses the view and its timers when the window goes GONE and
 * resumes them on VISIBLE.
 */
package com.telnoria.squeaks.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class SizableWebView extends WebView {
    // max height in pixels for the webview, -1 for unconstrained
    private int _maxHeight = -1;
    private boolean _isConstrained = false;
    private OnMeasureListener _onMeasureListener = null;
    private boolean _isGone = false;

    public SizableWebView(Context context) {
        super(context);
    }

    public SizableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SizableWebView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SizableWebView(Context context, AttributeSet attrs, int defStyleAttr,
                          boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this._onMeasureListener = onMeasureListener;
    }

    public void removeOnMeasureListener() {
        this._onMeasureListener = null;
    }

    public void setMaxHeight(int height) {
        // Takes effect on the next measure pass; any value of 0 or more caps the height, and -1
        // removes the cap.
        _maxHeight = height;
    }

    public boolean isConstrained() {
        return _isConstrained;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: with a cap of 400, a measured height of 650 becomes 400 and sets the flag; a
        // measured height of 300 stays as it is and clears the flag.
        if(_maxHeight > -1 && getMeasuredHeight() > _maxHeight) {
            // Keeps the width WebView measured and overrides only the height.
            this.setMeasuredDimension(this.getMeasuredWidth(), _maxHeight);
            _isConstrained = true;
        } else {
            _isConstrained = false;
        }

        // Called after the final dimensions are set, so the listener sees the clamped size and the
        // current flag.
        if(_onMeasureListener != null)
            _onMeasureListener.onMeasure(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only GONE and VISIBLE act here; INVISIBLE leaves the view running as it was.
        if(visibility == GONE) {
            // The layout editor preview skips the lifecycle calls, but the timers are still
            // paused.
            if (!isInEditMode())
                onPause();
            // pauseTimers pauses JavaScript timers and layout for every WebView in the process,
            // not just this one.
            pauseTimers();

            _isGone = true;
        }
        else if (visibility == VISIBLE) {
            if (!isInEditMode())
                onResume();
            resumeTimers();

            _isGone = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Receives the view after each measure pass, once its dimensions and isConstrained are final.
     */
    public interface OnMeasureListener {
        void onMeasure(SizableWebView webView);
    }
}
