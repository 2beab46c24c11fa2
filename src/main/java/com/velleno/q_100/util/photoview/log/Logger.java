package com.velleno.q_100.util.photoview.log;

/**
 * Logging API.<br/>
 * <b>Implement it to use your own logger and set it with
 * {@link LogManager#setLogger(Logger)}.</b>
 */
public interface Logger {

    /**
     * Same tag, message and Throwable shape as android.util.Log; the meaning of the returned int
     * is left to the implementation.
     */
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
}
