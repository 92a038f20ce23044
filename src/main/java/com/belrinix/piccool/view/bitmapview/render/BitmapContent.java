/*
 * Draws a whole bitmap turned by 0, 90, 180 or 270 degrees under the caller's matrix and reports
 * its size after that turn. A null bitmap draws nothing and measures 0 by 0.
 */
package com.belrinix.piccool.view.bitmapview.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public class BitmapContent extends RenderableItem {
    private int rotation;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();

    public static BitmapContent create(int rotation, Bitmap bitmap) {
        BitmapContent obj = new BitmapContent();
        obj.rotation = rotation;
        obj.bitmap = bitmap;
        return obj;
    }

    @Override
    public void mapBounds(RectF dst, Matrix m) {

    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (bitmap != null) {
            // Copies the caller's matrix into a reused field, so the pre-operations below leave
            // the caller's matrix unchanged.
            this.matrix.set(matrix);
            if (rotation != 0) {
                // Pre-operations apply to bitmap coordinates first. For a 400x300 bitmap at 90,
                // the rotation maps (x, y) to (-y, x), and translating by the height 300 gives
                // (300 - y, x), which fills 0..300 by 0..400.
                if (rotation == 90)
                    this.matrix.preTranslate(bitmap.getHeight(), 0);
                else if (rotation == 180)
                    this.matrix.preTranslate(bitmap.getWidth(), bitmap.getHeight());
                else if (rotation == 270)
                    this.matrix.preTranslate(0, bitmap.getWidth());
                this.matrix.preRotate(rotation);
            }
            canvas.drawBitmap(bitmap, this.matrix, null);
        }
    }

    @Override
    public int getWidth() {
        if (bitmap != null) {
            // At 90 and 270, width and height swap, matching the drawn area.
            if (rotation == 0 || rotation == 180)
                return bitmap.getWidth();
            else
                return bitmap.getHeight();
        }
        return 0;
    }

    @Override
    public int getHeight() {
        if (bitmap != null) {
            if (rotation == 0 || rotation == 180)
                return bitmap.getHeight();
            else
                return bitmap.getWidth();
        }
        return 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
