/** Stand-in for the Android utility library's LogUtils: debug lines through android.util.Log. */
package com.common.android.utils;

import android.util.Log;

public final class LogUtils {
    /**
     * The tag is always "LogUtils" here, while the library's LogUtils tags each line with the
     * calling class's file name.
     */
    public static void d(String message) {
        Log.d("LogUtils", message);
    }
}
