// Stand-in for androidx.percentlayout's PercentFrameLayout (androidx.percentlayout is not served here): a
// FrameLayout whose children may be sized as a share of its own size, by the attributes
// app:layout_widthPercent and app:layout_heightPercent (e.g. "50%"; a plain number such as 0.5 is read as a
// fraction) or by their LayoutParams' percentLayoutInfo.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {
    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    // Percent sizes become the children's pixel sizes before the frame measures them.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams))
                continue;
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.info.widthPercent >= 0)
                params.width = Math.round(width * params.info.widthPercent);
            if (params.info.heightPercent >= 0)
                params.height = Math.round(height * params.info.heightPercent);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private static final String NS = "http://schemas.android.com/apk/res-auto";
        private final PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            info.widthPercent = percent(attrs.getAttributeValue(NS, "layout_widthPercent"));
            info.heightPercent = percent(attrs.getAttributeValue(NS, "layout_heightPercent"));
        }

        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return info;
        }

        private static float percent(String value) {
            if (value == null)
                return -1f;
            return value.endsWith("%") ? Float.parseFloat(value.substring(0, value.length() - 1)) / 100f
                    : Float.parseFloat(value);
        }
    }
}
