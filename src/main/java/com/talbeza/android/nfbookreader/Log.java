/*
 * Sends messages to android.util.Log under the single tag StaticConfig.TAG, with each level gated
 * by its own StaticConfig flag. Each level has plain, throwable and format overloads. The format
 * overloads build the string only after their flag passes, then hand it to the plain overload.
 * Autotest messages go out at info level under a separate flag.
 */
package com.talbeza.android.nfbookreader;

/**
 * Wrapper for android.util.Log
 * You can adjust the amount of logs output by StaticConfig.ENABLE_*_LOG.
 */

public final class Log {
    /**
     * The flags are read on every call, so changing a StaticConfig field at run time takes effect
     * with the next message.
     */
    public static void v(String msg) {
        if (StaticConfig.ENABLE_VERBOSE_LOG)
            android.util.Log.v(StaticConfig.TAG, msg);
    }

    /**
     * A call with a message and a Throwable binds here rather than to the format overload, so the
     * exception is logged with its stack trace instead of being used as a format argument.
     */
    public static void v(String msg, Throwable tr) {
        if (StaticConfig.ENABLE_VERBOSE_LOG)
            android.util.Log.v(StaticConfig.TAG, msg, tr);
    }

    /**
     * Checking the flag first skips String.format when the level is off. A call with only a string
     * never reaches this overload, because Java prefers the fixed-arity v(String).
     */
    public static void v(String format, Object... args) {
        if (StaticConfig.ENABLE_VERBOSE_LOG)
            v(String.format(format, args));
    }

    public static void d(String msg) {
        if (StaticConfig.ENABLE_DEBUG_LOG)
            android.util.Log.d(StaticConfig.TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        if (StaticConfig.ENABLE_DEBUG_LOG)
            android.util.Log.d(StaticConfig.TAG, msg, tr);
    }

    public static void d(String format, Object... args) {
        if (StaticConfig.ENABLE_DEBUG_LOG)
            d(String.format(format, args));
    }

    public static void i(String msg) {
        if (StaticConfig.ENABLE_INFO_LOG)
            android.util.Log.i(StaticConfig.TAG, msg);
    }

    public static void i(String msg, Throwable tr) {
        if (StaticConfig.ENABLE_INFO_LOG)
            android.util.Log.i(StaticConfig.TAG, msg, tr);
    }

    public static void i(String format, Object... args) {
        if (StaticConfig.ENABLE_INFO_LOG)
            i(String.format(format, args));
    }

    public static void w(String msg) {
        if (StaticConfig.ENABLE_WARNING_LOG)
            android.util.Log.w(StaticConfig.TAG, msg);
    }

    public static void w(String msg, Throwable tr) {
        if (StaticConfig.ENABLE_WARNING_LOG)
            android.util.Log.w(StaticConfig.TAG, msg, tr);
    }

    public static void w(String format, Object... args) {
        if (StaticConfig.ENABLE_WARNING_LOG)
            w(String.format(format, args));
    }

    public static void e(String msg) {
        if (StaticConfig.ENABLE_ERROR_LOG)
            android.util.Log.e(StaticConfig.TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        if (StaticConfig.ENABLE_ERROR_LOG)
            android.util.Log.e(StaticConfig.TAG, msg, tr);
    }

    public static void e(String format, Object... args) {
        if (StaticConfig.ENABLE_ERROR_LOG)
            e(String.format(format, args));
    }

    /**
     * Gated only by ENABLE_AUTOTEST_LOG, so these messages appear even when ENABLE_INFO_LOG is
     * false.
     */
    public static void t(String msg) {
        // Autotest messages are written at info level with a fixed prefix.
        if (StaticConfig.ENABLE_AUTOTEST_LOG)
            android.util.Log.i(StaticConfig.TAG, "AUTOTEST MESSAGE: " + msg);
    }

    public static void t(String msg, Throwable tr) {
        // Autotest messages are written at info level with a fixed prefix.
        if (StaticConfig.ENABLE_AUTOTEST_LOG)
            android.util.Log.i(StaticConfig.TAG, "AUTOTEST MESSAGE: " + msg, tr);
    }
}
