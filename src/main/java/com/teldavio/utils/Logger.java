/*
 * Wraps android.util.Log in static helpers. debugEnabled is read on every call, so changing it at
 * run time affects the next line logged. log, debug and d all write at debug level, and trace and
 * verbose write at verbose level.
 */
package com.teldavio.utils;

import android.util.Log;

/**
 * Static log helpers over android.util.Log. Debug-level output (log, debug, d, trace, verbose)
 * is written only while debugEnabled is set; info, warn and error are always written.
 */
public class Logger {

    /**
     * True by default, so debug and verbose output is on unless some code clears it.
     */
    public static boolean debugEnabled = true;

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void trace(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
