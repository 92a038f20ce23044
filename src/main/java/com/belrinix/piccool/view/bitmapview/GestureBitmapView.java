/*
 * Keeps one matrix from image space to the view. resetMatrix fits and centres it, double-tap,
 * pinch and drag gestures from GestureController change it, and fixBounds clamps it again after
 * every change and stores the mapped image rect in bounds. A BitmapSource supplies a preview that
 * is drawn at once and, through BitmapLoader while the view is attached, a RegionContent drawn
 * over it. Both contents are released on detach or when a new source is set. Touches ask the
 * parent not to intercept while pinching or zoomed, and onScroll hands the drag back once an image
 * edge is reached.
 */
package com.belrinix.piccool.view.bitmapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.belrinix.piccool.view.bitmapview.gesture.GestureController;
import com.belrinix.piccool.view.bitmapview.render.RegionContent;
import com.belrinix.piccool.view.bitmapview.render.RenderableItem;

/**
 * Viewer for images too large to decode whole: shows the source's preview, then the tiles of its
 * region content over it. The image space is the size given by setImageSize; both contents are
 * stretched onto it, and one matrix maps it onto the view (fit centre at zoom 1).
 */
public class GestureBitmapView extends View implements RenderableItem.ContentListener {
    private final Matrix matrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Image rect in view pixels as of the last fixBounds; onScroll reads it to find the edges.
     */
    private final RectF bounds = new RectF();
    private final GestureController gestureController;
    private BitmapSource source;
    private RenderableItem preview;
    private RegionContent region;
    private int imageWidth;
    private int imageHeight;
    /**
     * Zoom relative to the fit scale, where 1 means fitted; zoomTo keeps it between 1 and maxZoom.
     */
    private float zoom = 1;
    private OnBitmapClickListener clickListener;

    public GestureBitmapView(Context context) {
        this(context, null);
    }

    public GestureBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureController = new GestureController(context, new GestureController.SimpleGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null)
                    clickListener.onBitmapClick(GestureBitmapView.this);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: a zoomed image goes back to fit, a fitted one zooms to
                // doubleTapZoom around the tapped point.
                zoomTo(zoom > 1 ? 1 : doubleTapZoom(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so negating them
                // moves the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                // At the edge the drag goes on turning pages.
                if (!isMultiTouch() && (distanceX > 0 ? bounds.right <= getWidth() + 1 : bounds.left >= -1))
                    getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous scale event, so it multiplies the
                // current zoom.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setImageSize(int w, int h) {
        imageWidth = w;
        imageHeight = h;
        resetMatrix();
    }

    public void setBitmapSource(BitmapSource bitmapSource) {
        // Detaches the old contents before the new preview replaces them, so the previous decoder
        // and tiles are released.
        releaseContents();
        source = bitmapSource;
        preview = source.createContent();
        preview.setListener(this);
        if (isAttachedToWindow())
            loadRegion();
        invalidate();
    }

    public void setOnClickListener(OnBitmapClickListener listener) {
        clickListener = listener;
    }

    private void loadRegion() {
        // The callback can arrive after the source has changed or the view has detached; such a
        // stale content is detached at once and is not kept.
        BitmapLoader.getInstance().load(source, (uri, content) -> {
            if (content == null)
                return;
            if (!uri.equals(source.getUri()) || !isAttachedToWindow()) {
                content.onDetach();
                return;
            }
            // A region that is replaced is detached before the new one takes its place.
            if (region != null)
                region.onDetach();
            content.setListener(this);
            region = content;
            invalidate();
        });
    }

    private void releaseContents() {
        if (preview != null)
            preview.onDetach();
        if (region != null)
            region.onDetach();
        // Clearing region lets onAttachedToWindow start a new load after a reattach.
        region = null;
    }

    private float fitScale() {
        // Example: a 1080x1920 view and a 4000x3000 image give min(0.27, 0.64) = 0.27, so the
        // width fits.
        return Math.min(getWidth() / (float) imageWidth, getHeight() / (float) imageHeight);
    }

    /**
     * Zoom that fills the view on both axes, at least 2.
     */
    private float doubleTapZoom() {
        float w = getWidth() / (float) imageWidth, h = getHeight() / (float) imageHeight;
        // This is the fill scale divided by the fit scale. With the numbers above, 0.64 / 0.27 is
        // about 2.37, so the image fills the height. When the aspect ratios almost match the ratio
        // is near 1, and the floor of 2 applies.
        return Math.max(2, Math.max(w, h) / Math.min(w, h));
    }

    /**
     * Enough to reach two screen pixels per pixel of the full image.
     */
    private float maxZoom() {
        // The region width is in its own turned pixels, so dividing by imageWidth and fitScale
        // gives the zoom at which one region pixel meets one screen pixel. Example: a region 8000
        // wide with imageWidth 4000 and fit 0.27 gives 2 * 8000 / 4000 / 0.27, about 14.8, which
        // beats 3 * 2.37, about 7.1.
        return Math.max(3 * doubleTapZoom(), region == null ? 0 : 2f * region.getWidth() / imageWidth / fitScale());
    }

    private void resetMatrix() {
        zoom = 1;
        // Without an image size fitScale would divide by zero, so the matrix is left as it is.
        if (imageWidth > 0 && imageHeight > 0) {
            matrix.setScale(fitScale(), fitScale());
            fixBounds();
        }
    }

    private void zoomTo(float target, float focusX, float focusY) {
        if (imageWidth <= 0 || imageHeight <= 0)
            return;
        target = Math.max(1, Math.min(target, maxZoom()));
        // Scaling by the ratio around the focus point keeps the point under the fingers still
        // while zoom reaches target.
        matrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        fixBounds();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else keeps the view covered.
     */
    private void fixBounds() {
        bounds.set(0, 0, imageWidth, imageHeight);
        matrix.mapRect(bounds);
        // The offsets are computed per axis from the mapped rect, and both the matrix and bounds
        // are shifted so the two stay in step.
        float dx = offset(bounds.left, bounds.right, getWidth());
        float dy = offset(bounds.top, bounds.bottom, getHeight());
        matrix.postTranslate(dx, dy);
        bounds.offset(dx, dy);
        invalidate();
    }

    /**
     * When the span fits, it is moved so its centre is at size / 2: start 100, end 500 and size
     * 1080 give (1080 - 600) / 2 = 240. Otherwise a gap at either end is closed: start 50 gives
     * -50; start -1000, end 1000 and size 1080 give 80; a span that already covers the view gives
     * 0.
     */
    public static float offset(float start, float end, int size) {
        if (end - start <= size)
            return (size - start - end) / 2;
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image and drops any zoom.
        resetMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The preview goes first so the region tiles, once loaded, cover it.
        drawContent(canvas, preview);
        drawContent(canvas, region);
    }

    private void drawContent(Canvas canvas, RenderableItem content) {
        if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
            drawMatrix.set(matrix);
            // preScale first stretches content pixels onto image space, so a preview half the size
            // of image space is doubled before the view matrix applies.
            drawMatrix.preScale(imageWidth / (float) content.getWidth(), imageHeight / (float) content.getHeight());
            content.draw(canvas, drawMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinches, and drags of a zoomed image, stay with this view until fixBounds finds an edge.
        if (event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_DOWN && zoom > 1)
            getParent().requestDisallowInterceptTouchEvent(true);
        return gestureController.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching released the region, so it is loaded again here.
        if (source != null && region == null)
            loadRegion();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running gesture so no callback moves the matrix after detach.
        gestureController.cancelGestures();
        releaseContents();
    }

    @Override
    public boolean isAttached() {
        // Contents ask this before notifying, and their redraw requests become invalidate calls.
        return isAttachedToWindow();
    }

    @Override
    public void onInvalidate() {
        invalidate();
    }

    public interface OnBitmapClickListener {
        void onBitmapClick(GestureBitmapView view);
    }

}
