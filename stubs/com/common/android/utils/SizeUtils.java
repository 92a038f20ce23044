/** Stand-in for the Android utility library's ConvertUtils.dp2px. */
package com.common.android.utils;

public final class SizeUtils {
    public static int dp2px(float dp) {
        return (int) (dp * Utils.app.getResources().getDisplayMetrics().density + 0.5f);
    }
}
