/*
 * Shows a reduced copy of an image and a strip of its main colours. getMainColors groups the
 * pixels into coarse colour buckets. Each returned colour becomes a 40dp row showing its hex code
 * in black or white text.
 */
package com.belrinix.piccool.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BackActivity;
import com.common.android.utils.SizeUtils;
import com.common.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaletteActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palette);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("调色板");
        Bitmap bitmap = CropActivity.decodeSampled(getIntent().getStringExtra("path"));
        if (bitmap == null) {
            ToastUtils.show("无法读取图片");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(bitmap);
        LinearLayout colorsView = findViewById(R.id.ll_colors);
        for (int color : getMainColors(bitmap)) {
            TextView view = new TextView(this);
            // The mask drops alpha, so six hex digits are shown.
            view.setText(String.format("#%06X", color & 0xFFFFFF));
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(color);
            // Weighted brightness scaled by 1000, compared with 128 scaled the same way: pure red
            // gives 76245 and gets white text, yellow gives 225930 and gets black.
            view.setTextColor(Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000 ? Color.BLACK : Color.WHITE);
            colorsView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(40));
        }
    }

    /**
     * Counts the pixels in 8 levels a channel and returns the average colour of the most frequent
     * buckets (at most 6, each holding at least 1% of the pixels).
     */
    private List<Integer> getMainColors(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long[][] buckets = new long[512][4];
        for (int p : pixels) {
            // The top three bits of each channel form a 9-bit index: (200, 100, 50) gives 6, 3 and
            // 1, so bucket 6*64 + 3*8 + 1 = 409. Each bucket holds its pixel count and channel
            // sums.
            long[] b = buckets[(Color.red(p) >> 5) << 6 | (Color.green(p) >> 5) << 3 | Color.blue(p) >> 5];
            b[0]++;
            b[1] += Color.red(p);
            b[2] += Color.green(p);
            b[3] += Color.blue(p);
        }
        Arrays.sort(buckets, (a, b) -> Long.compare(b[0], a[0]));
        List<Integer> colors = new ArrayList<>();
        // Buckets are sorted by count, largest first, so the loop ends at the first one under 1%
        // of the pixels or after six.
        for (int i = 0; i < 6 && buckets[i][0] * 100 >= pixels.length; i++) {
            long[] b = buckets[i];
            colors.add(Color.rgb((int) (b[1] / b[0]), (int) (b[2] / b[0]), (int) (b[3] / b[0])));
        }
        return colors;
    }
}
