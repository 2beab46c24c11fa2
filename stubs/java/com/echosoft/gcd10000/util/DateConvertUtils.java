/*
 * Stand-in for the camera SDK's date helper (com.echosoft, not served by any registry).
 */
package com.echosoft.gcd10000.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConvertUtils {

    public static String convertDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
