package com.belrinix.piccool.view.bitmapview.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView zoomed by double tap and pinch and panned when zoomed; single taps go to the click
 * listener. The gestures and the matrix live in its PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        // Read by the attacher's onScroll. When false, drags at the edge are not handed to the
        // parent.
        attacher.allowParentInterceptOnEdge = allow;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while ImageView's constructor sets the drawable from XML.
        if (attacher != null)
            attacher.reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size drops any zoom back to fit.
        attacher.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the attacher, which always consumes it. Clicks come from its
        // single-tap handler.
        return attacher.onTouchEvent(event);
    }
}
