/** Stand-in for the Android utility library's ConvertUtils.byte2FitMemorySize: a byte count as "%.3f" B, KB, MB or GB. */
package com.common.android.utils;

import java.util.Locale;

public final class FormatUtils {
    public static String formatSize(long size) {
        if (size < 1024) return String.format(Locale.US, "%.3fB", (double) size);
        if (size < 1024 * 1024) return String.format(Locale.US, "%.3fKB", size / 1024d);
        if (size < 1024 * 1024 * 1024) return String.format(Locale.US, "%.3fMB", size / 1048576d);
        return String.format(Locale.US, "%.3fGB", size / 1073741824d);
    }
}
