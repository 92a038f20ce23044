package com.belrinix.piccool.view;

import android.content.Context;

public class ViewFactory {
    /**
     * Always returns null; callers must handle a null placeholder.
     */
    public static android.support.v4.widget.d getPlaceholder(Context context, int backgroundColor) {
        return null;
    }
}
