/*
 * Stand-in for the lingdian common tools library (no registry serves it): the one member the
 * app calls.
 */
package com.lingdian.common.tools.util;

public class Tools {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
