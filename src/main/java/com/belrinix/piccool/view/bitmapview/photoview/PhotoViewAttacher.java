/*
 * Holds the user's scale and pan in userMatrix, and apply rebuilds the ImageView matrix as the
 * drawable's fit-centre mapping followed by userMatrix, then clamps it with
 * GestureBitmapView.offset. Touches go first to a ScaleGestureDetector and then to a
 * GestureDetector. PhotoView forwards its touches here and calls reset when its drawable or size
 * changes. Whenever zoom falls to 1 or there is nothing to measure, the matrix is dropped and the
 * view goes back to FIT_CENTER.
 */
package com.belrinix.piccool.view.bitmapview.photoview;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.view.bitmapview.GestureBitmapView;

/**
 * Zoom state of a PhotoView. At zoom 1 the view is a plain FIT_CENTER ImageView; zoomed, it shows
 * the fit-centre matrix followed by the user's scale and pan.
 */
public class PhotoViewAttacher {
    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private float zoom = 1;
    /**
     * It stays 2 until setDoubleTapZoom runs, and three times this value is the zoom cap in
     * zoomTo.
     */
    private float doubleTapZoom = 2;
    /**
     * Set by PhotoView; when false, onScroll never hands the drag back to the parent.
     */
    boolean allowParentInterceptOnEdge = true;

    PhotoViewAttacher(ImageView view) {
        imageView = view;
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // performClick fires the view's click listener.
                return imageView.performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(zoom > 1 ? 1 : doubleTapZoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the view is FIT_CENTER and does not pan, so the drag only matters for
                // handing the touch back.
                if (zoom > 1) {
                    userMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                ViewParent parent = imageView.getParent();
                // At the edge the drag goes on turning pages.
                if (allowParentInterceptOnEdge && parent != null && !scaleDetector.isInProgress() && e2.getPointerCount() == 1
                        && (zoom <= 1 || (distanceX > 0 ? bounds.right <= imageView.getWidth() + 1 : bounds.left >= -1)))
                    parent.requestDisallowInterceptTouchEvent(false);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Quick scale is a double tap followed by a drag; turning it off leaves double taps to
        // onDoubleTap alone.
        scaleDetector.setQuickScaleEnabled(false);
    }

    /**
     * Sets the double-tap zoom so the media, turned as its EXIF orientation shows it, fills the
     * screen on both axes (Media.getDoubleTapZoomScale, relative to the fit-centre scale), at least 2.
     */
    public void setDoubleTapZoom(Activity activity, Media media) {
        // A quarter turn swaps the axes the screen shows, so replaceWH is called before the fit is
        // measured and called again after it, both times only when turned.
        boolean turned = media.readPictureDegree() % 180 != 0;
        if (turned)
            media.replaceWH();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Fit scale of the media on the whole screen, taken from the display metrics and not from
        // the view size.
        float fit = Math.min(metrics.widthPixels * 1f / media.getWidthInt(), metrics.heightPixels * 1f / media.getHeightInt());
        doubleTapZoom = Math.max(2, media.getDoubleTapZoomScale() / fit);
        if (turned)
            media.replaceWH();
    }

    void reset() {
        zoom = 1;
        // Going through apply at zoom 1 clears userMatrix and restores FIT_CENTER.
        apply();
    }

    boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = imageView.getParent();
        // Pinches, and drags of a zoomed image, stay with this view until onScroll finds an edge.
        if (parent != null && (event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_DOWN && zoom > 1))
            parent.requestDisallowInterceptTouchEvent(true);
        // The scale detector runs first, so isInProgress is already current when onScroll reads
        // it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps every event of the gesture coming to this view.
        return true;
    }

    private void zoomTo(float target, float focusX, float focusY) {
        // Clamps the target to 1..3 * doubleTapZoom; at 1, apply then falls back to FIT_CENTER.
        target = Math.max(1, Math.min(target, doubleTapZoom * 3));
        userMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        apply();
    }

    private void apply() {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // width is 0 before layout, and a drawable with no intrinsic size cannot be mapped, so
        // both reset to fit.
        if (zoom <= 1 || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || width == 0) {
            zoom = 1;
            userMatrix.reset();
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // drawMatrix is rebuilt from the fit-centre mapping on each call, so userMatrix holds only
        // the user's change on top of it.
        drawMatrix.setRectToRect(bounds, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(userMatrix);
        drawMatrix.mapRect(bounds);
        float dx = GestureBitmapView.offset(bounds.left, bounds.right, width);
        float dy = GestureBitmapView.offset(bounds.top, bounds.bottom, height);
        // The clamp goes into userMatrix as well, so the next gesture starts from the corrected
        // position.
        userMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        bounds.offset(dx, dy);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(drawMatrix);
    }
}
