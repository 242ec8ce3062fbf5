// Stand-in for PhotoView's PhotoView (com.github.chrisbanes:PhotoView is not served here): the app uses it only
// as an ImageView, so this is a plain ImageView, without pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
