/*
 * Static wrappers over android.util.Log at error, info and warning level; one info overload uses a
 * class's simple name as tag.
 */
package com.velleno.q_100.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogManager {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
