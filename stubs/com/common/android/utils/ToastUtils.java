/** Stand-in for the Android utility library's ToastUtils: toasts shown on the main thread, on the background colour set last. */
package com.common.android.utils;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Integer bgColor;

    public static void setBgColor(int color) {
        bgColor = color;
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        Runnable r = () -> {
            Toast toast = Toast.makeText(Utils.app, text, duration);
            if (bgColor != null) {
                TextView view = new TextView(Utils.app);
                int pad = SizeUtils.dp2px(12);
                view.setPadding(pad, pad / 2, pad, pad / 2);
                view.setText(text);
                view.setBackgroundColor(bgColor);
                view.setTextColor(Color.luminance(bgColor) > 0.5f ? Color.BLACK : Color.WHITE);
                toast.setView(view);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
