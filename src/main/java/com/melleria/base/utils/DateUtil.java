/*
 * Formats a Date as text in fixed patterns, in the device's default time zone.
 */
package com.melleria.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getTimeFormat(Date date, String pattern) {
        // A new SimpleDateFormat is built per call because that class is not thread-safe;
        // Locale.US keeps the digits Western on any device language.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * 数数上报的时间格式，如 2024-05-01 12:00:00.000
     */
    public static String getShuShuTimeFormat(Date date) {
        return getTimeFormat(date, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * 如 20240501
     */
    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }
}
