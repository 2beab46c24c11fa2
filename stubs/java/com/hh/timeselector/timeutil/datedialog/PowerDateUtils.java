/*
 * Stand-in for the time selector library's date helper: only the member the app calls.
 */
package com.hh.timeselector.timeutil.datedialog;

import java.util.Locale;

public class PowerDateUtils {

    /** Hour and minute as "HH:mm". */
    public static String getDateStr(int hour, int minute) {
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }
}
