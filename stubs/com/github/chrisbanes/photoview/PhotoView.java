/*
 * Stand-in for the PhotoView library's com.github.chrisbanes.photoview.PhotoView (not served by
 * the project's registries): a plain ImageView, without the pinch-zoom gestures, usable from a
 * layout (<com.github.chrisbanes.photoview.PhotoView .../>) or from code.
 */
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

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
