/*
 * Formats epoch milliseconds as text in the default locale and time zone, and builds a new
 * SimpleDateFormat on each call, so no formatter is shared between threads.
 */
package com.belrinix.piccool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化：format 为完整日期时间，formatDate 为按天分组用的日期
 */
public class DateFormatUtils {
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
