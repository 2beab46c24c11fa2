package com.velleno.q_100.util.photoview.log;

/**
 * This is the manager class of {@link Logger}.<br/>
 * <b>You can change the default logger by {@link #setLogger(Logger)}.</b>
 */
public final class LogManager {

    /**
     * Shared by every caller. It starts as LoggerDefault, and setLogger replaces it process-wide
     * with no null check.
     */
    private static Logger logger;
    static {
        logger = new LoggerDefault();
    }

    /**
     *
     * @param logger : the implement of {@link Logger}
     */
    public static void setLogger(Logger logger) {
        LogManager.logger = logger;
    }

    public static Logger getLogger() {
        return LogManager.logger;
    }
}
