/*
 * Each call builds its own SimpleDateFormat, so the methods share no formatter state. Both parse
 * methods go through parse(), and getCurrentTimeEntity builds on string2long.
 */
package com.velleno.q_100.util;

import com.velleno.q_100.model.EntityConversionTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time conversions for playback: the device's "yyyyMMdd HH:mm:ss" form and the screen's
 * "yyyy-MM-dd HH:mm:ss" form, both in local time. A string that does not parse gives 0.
 */
public class TimeUtils {
    private static final String P6S_FORMAT = "yyyyMMdd HH:mm:ss";
    private static final String SHOW_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static long formatP6SToMills(String time) {
        return parse(time, P6S_FORMAT);
    }

    public static String formatP6SToString(long mills) {
        return new SimpleDateFormat(P6S_FORMAT, Locale.ENGLISH).format(mills);
    }

    public static String long2String(long mills) {
        return new SimpleDateFormat(SHOW_FORMAT, Locale.ENGLISH).format(mills);
    }

    public static long string2long(String time) {
        return parse(time, SHOW_FORMAT);
    }

    /**
     * Keeps only the clock part of a screen-form time: "... 14:30:05" yields 14, 30, 5. An
     * unparsable string becomes 0 ms, so the result is the local clock at the epoch, not
     * necessarily 0:0:0.
     */
    public static EntityConversionTime getCurrentTimeEntity(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(string2long(time));
        return new EntityConversionTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    private static long parse(String time, String format) {
        // Null is handled here because SimpleDateFormat.parse throws NullPointerException on null,
        // which the ParseException handler would not catch.
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(time).getTime();
        } catch (ParseException e) {
            LogManager.e("TimeUtils", "bad time " + time);
            return 0;
        }
    }
}
