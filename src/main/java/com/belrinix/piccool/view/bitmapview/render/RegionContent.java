/*
 * Decodes and draws only the tiles that cover the visible canvas, at a sample size chosen from the
 * current draw matrix. Tiles are keyed by sample, column and row. A missing tile is queued once,
 * with its key tracked in pending, decoded on a single shared background thread, and stored on the
 * main thread, which then asks the listener to redraw. Tiles not drawn in a frame drop out of the
 * cache, and onDetach recycles the decoder and the cached bitmaps.
 */
package com.belrinix.piccool.view.bitmapview.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Draws a large image as tiles decoded on demand for the visible part, at a sample size that
 * matches the scale shown. Tiles decode on one background thread and arrive on the main thread.
 */
public class RegionContent extends RenderableItem {
    /**
     * Side of a tile in decoded pixels; in source pixels one tile covers TILE * sample.
     */
    private static final int TILE = 512;
    /**
     * Static, so all instances share one thread and their decodes run one at a time in order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * tiles and pending are touched only in draw and in runnables posted to the main looper.
     */
    private final Map<String, Bitmap> tiles = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Matrix tileMatrix = new Matrix();
    private final RectF visible = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int width;
    private int height;
    private int rotation;
    private BitmapRegionDecoder decoder;
    /**
     * Read by the decoding thread so queued tiles of a sample size no longer shown are skipped.
     */
    private volatile int sample;

    public static RegionContent create(int width, int height, int rotation, BitmapRegionDecoder decoder) {
        RegionContent obj = new RegionContent();
        obj.width = width;
        obj.height = height;
        obj.rotation = rotation;
        obj.decoder = decoder;
        return obj;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        this.matrix.set(matrix);
        // Source pixels are rotated first and the translation then moves the turned image back to
        // the origin: at 90, (x, y) goes to (-y, x), and adding height keeps x within 0..height.
        if (rotation == 90)
            this.matrix.preTranslate(height, 0);
        else if (rotation == 180)
            this.matrix.preTranslate(width, height);
        else if (rotation == 270)
            this.matrix.preTranslate(0, width);
        this.matrix.preRotate(rotation);
        // invert fails for a degenerate matrix, such as a zero scale.
        if (decoder.isRecycled() || !this.matrix.invert(inverse))
            return;
        // The largest power of two at which one decoded pixel still covers at most one screen pixel.
        int s = 1;
        // mapRadius gives the mapped length of a distance. Example: at scale 0.27, mapRadius(2) =
        // 0.54 doubles s to 2, and mapRadius(4) = 1.08 stops the loop, so s is 2.
        while (this.matrix.mapRadius(s * 2) <= 1)
            s *= 2;
        // Storing the sample lets queued decodes of another size skip their work.
        sample = s;
        visible.set(0, 0, canvas.getWidth(), canvas.getHeight());
        // The inverse turns the canvas rect into source pixels of the unrotated image.
        inverse.mapRect(visible);
        int size = TILE * s;
        Set<String> shown = new HashSet<>();
        // Both loops start at the first tile that overlaps the visible rect and stop at the image
        // edge; a negative top or left truncates to 0 or below and is raised to 0.
        for (int row = Math.max(0, (int) visible.top / size); row * size < Math.min(visible.bottom, height); row++) {
            for (int col = Math.max(0, (int) visible.left / size); col * size < Math.min(visible.right, width); col++) {
                String key = s + "/" + col + "/" + row;
                shown.add(key);
                Bitmap tile = tiles.get(key);
                if (tile != null) {
                    tileMatrix.set(this.matrix);
                    // The tile's origin in source pixels, and each of its pixels spans s source
                    // pixels.
                    tileMatrix.preTranslate(col * size, row * size);
                    tileMatrix.preScale(s, s);
                    canvas.drawBitmap(tile, tileMatrix, paint);
                } else if (pending.add(key)) {
                    // The rect is clamped to the image, so the last row and column may be smaller
                    // than a full tile.
                    decode(key, new Rect(col * size, row * size, Math.min(width, col * size + size), Math.min(height, row * size + size)), s);
                }
            }
        }
        // Drops tiles of other sample sizes and tiles no longer on screen, so the cache holds only
        // what this frame drew.
        tiles.keySet().retainAll(shown);
    }

    private void decode(final String key, final Rect region, final int s) {
        executor.execute(() -> {
            Bitmap bitmap = null;
            // A tile whose sample is no longer shown is skipped and comes back null.
            if (s == sample && !decoder.isRecycled()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = s;
                try {
                    bitmap = decoder.decodeRegion(region, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final Bitmap tile = bitmap;
            mainHandler.post(() -> {
                // pending is cleared even after a skip or a failure, so the next draw can queue
                // that key again.
                pending.remove(key);
                if (tile == null)
                    return;
                // The content may have been detached while the tile was decoding; the tile is then
                // recycled, not cached.
                if (decoder.isRecycled()) {
                    tile.recycle();
                } else {
                    tiles.put(key, tile);
                    if (isListenerReady())
                        notifyChanged();
                }
            });
        });
    }

    @Override
    public void mapBounds(RectF dst, Matrix m) {
        // Uses the turned size, so the bounds match what draw shows.
        dst.set(0, 0, getWidth(), getHeight());
        m.mapRect(dst);
    }

    @Override
    public int getWidth() {
        return rotation == 90 || rotation == 270 ? height : width;
    }

    @Override
    public int getHeight() {
        return rotation == 90 || rotation == 270 ? width : height;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Recycling the decoder also makes any queued decode skip its work, since it checks
        // isRecycled.
        decoder.recycle();
        for (Bitmap tile : tiles.values())
            tile.recycle();
        tiles.clear();
    }

}
