/*
 * Lets the user frame part of an image and saves that part as a new file. initViews decodes a
 * reduced copy of the image from the path extra into CropView, which fits it to the view and keeps
 * a movable, resizable frame over it in view coordinates. On the crop button, crop maps the frame
 * back onto the full-size file with BitmapRegionDecoder and writes the region beside the original.
 * It then asks MediaRepository to rescan the new file and returns its path as the activity result.
 */
package com.belrinix.piccool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.data.MediaRepository;
import com.common.android.utils.SizeUtils;
import com.common.android.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

public class CropActivity extends BackActivity {
    private CropView cropView;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("裁剪");
        path = getIntent().getStringExtra("path");
        cropView = findViewById(R.id.crop_view);
        // The bitmap is set here, before the first layout, because onSizeChanged computes the
        // image and frame rectangles from it.
        cropView.bitmap = decodeSampled(path);
        if (cropView.bitmap == null) {
            ToastUtils.show("无法读取图片");
            finish();
        }
        findViewById(R.id.btn_crop).setOnClickListener(v -> crop());
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * Decodes the image sampled down by powers of 2 to at most 1024 pixels a side; null when it
     * cannot be read.
     */
    static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles until the longer side divided by it is at most 1024; e.g.
        // 4000x3000 tries 4000, 2000, then 1000 at inSampleSize 4, so about 1000x750 is decoded.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the framed part of the full-size image beside the original as name_crop_millis,
     * PNG for a .png source and JPEG otherwise.
     */
    private void crop() {
        int dot = path.lastIndexOf('.');
        boolean png = path.toLowerCase().endsWith(".png");
        // The extension is cut only when the last dot lies after the last slash, so
        // /a/my.dir/photo keeps its whole name, while /a/b.JPG becomes /a/b_crop_<millis>.jpg; the
        // lower-case check lets .PNG count as PNG.
        String out = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path)
                + "_crop_" + System.currentTimeMillis() + (png ? ".png" : ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
            RectF f = cropView.frame, r = cropView.imageRect;
            // Per-axis scale from the on-screen image to full-size pixels: a 4000-pixel-wide file
            // shown 1000 wide at left 40 maps a frame edge at x 140 to (140-40)*4 = 400.
            float sx = decoder.getWidth() / r.width(), sy = decoder.getHeight() / r.height();
            Bitmap bitmap = decoder.decodeRegion(new Rect(Math.round((f.left - r.left) * sx), Math.round((f.top - r.top) * sy),
                    Math.round((f.right - r.left) * sx), Math.round((f.bottom - r.top) * sy)), null);
            decoder.recycle();
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, os);
        } catch (Exception e) {
            // On any failure, including opening the output, the possibly partial file is removed
            // and the activity stays open with a toast.
            new File(out).delete();
            ToastUtils.show("裁剪失败");
            return;
        }
        MediaRepository.getInstance().rescanPath(out);
        setResult(RESULT_OK, new Intent().putExtra("path", out));
        finish();
    }

    /**
     * Shows the bitmap fitted to the view with a crop frame that is moved by its inside and
     * resized by its edges and corners, always kept within the image.
     */
    public static class CropView extends View {
        /**
         * imageRect is where the bitmap is drawn and frame is the crop rectangle, both in view
         * pixels; crop reads both, so the frame has to stay inside imageRect for the region to
         * fall within the file.
         */
        final RectF imageRect = new RectF(), frame = new RectF();
        private final Paint paint = new Paint();
        Bitmap bitmap;
        private boolean left, top, right, bottom, move;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStrokeWidth(SizeUtils.dp2px(2));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (bitmap == null) return;
            // Fits the bitmap inside the view keeping its aspect ratio, then centres it; a
            // 1024x768 bitmap in a 1080x1920 view scales by 1080/1024 to 1080x810, placed 555
            // pixels down. The frame starts inset by an eighth on each side, covering the middle
            // three quarters each way.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            imageRect.set(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
            imageRect.offset((w - imageRect.width()) / 2, (h - imageRect.height()) / 2);
            frame.set(imageRect);
            frame.inset(imageRect.width() / 8, imageRect.height() / 8);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            canvas.drawBitmap(bitmap, null, imageRect, null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // Full-width bands above and below the frame, then side bands only between its top and
            // bottom, so no area is darkened twice.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, paint);
            canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, paint);
            canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // s is the grab distance around each edge, and min, twice that, is the smallest width
            // or height the frame may shrink to.
            float x = event.getX(), y = event.getY(), s = SizeUtils.dp2px(24), min = 2 * s;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                boolean inX = x > frame.left - s && x < frame.right + s, inY = y > frame.top - s && y < frame.bottom + s;
                left = inY && Math.abs(x - frame.left) < s;
                // Right and bottom are taken only when left or top was not, so a frame narrower
                // than the grab zone resizes from one side; near a corner one horizontal and one
                // vertical edge are both grabbed.
                right = inY && !left && Math.abs(x - frame.right) < s;
                top = inX && Math.abs(y - frame.top) < s;
                bottom = inX && !top && Math.abs(y - frame.bottom) < s;
                move = !(left || right || top || bottom) && frame.contains(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (move)
                    frame.offset(Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX)),
                            Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY)));
                if (left) frame.left = Math.max(imageRect.left, Math.min(frame.right - min, x));
                if (right) frame.right = Math.min(imageRect.right, Math.max(frame.left + min, x));
                if (top) frame.top = Math.max(imageRect.top, Math.min(frame.bottom - min, y));
                if (bottom) frame.bottom = Math.min(imageRect.bottom, Math.max(frame.top + min, y));
                invalidate();
            }
            // The last point is stored on every event, the down event included, so the first move
            // measures from where the finger landed; returning true keeps the following events
            // coming to this view.
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
