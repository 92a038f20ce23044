package com.belrinix.piccool.view;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;

public class ViewFactory {
    /**
     * A started progress ring in the given colour, shown until the image arrives.
     */
    public static CircularProgressDrawable getPlaceholder(Context context, int color) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setColorSchemeColors(color);
        drawable.start();
        return drawable;
    }
}
