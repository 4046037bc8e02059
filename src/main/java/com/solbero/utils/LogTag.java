/*
 * Wraps android.util.Log with a level threshold and its own formatting. The verbose to error
 * methods format the message with String.format, add the thread id and pass it under a fixed tag
 * to v to e. Those drop anything below LOG_LEVEL and join their arguments behind a version prefix.
 * initLogTag sets both shared static values; until it runs, the level is 0 and the version is
 * "000000".
 */
package com.solbero.utils;

import android.util.Log;

public class LogTag {
    public static final String TAG_ERROR        = "ERROR OCCURED";
    public static final String TAG_FLOW         = "APP FLOW";
    public static final String TAG_NET_REQUEST  = "NET_REQUEST";
    public static final String TAG_NET_RESPONSE = "NET_RESPONSE";

    public static final boolean RUN_MEMORY_TRACKER_THREAD = false;

    /**
     * 0 is below Log.VERBOSE, so every level passes the gate until initLogTag raises it.
     */
    private static int LOG_LEVEL = 0;
    private static String VERSION_STR = "000000";

    public static void initLogTag(long versionCode, int logLevel) {
    	VERSION_STR = Long.toString(versionCode);
    	LOG_LEVEL = logLevel;
    }

    /**
     * Joins the elements with ", " inside brackets, e.g. {"a","b"} gives "[a, b]"; an empty array
     * gives "[]".
     */
    private static String prettyArray(String[] array) {
        if (array.length == 0) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder("[");
        final int len = array.length - 1;

        for (int i = 0; i < len; i++) {
            sb.append(array[i]);
            sb.append(", ");
        }

        sb.append(array[len]);
        sb.append("]");

        return sb.toString();
    }

    private static String logFormat(String format, Object... data) {
        for (int i = 0; i < data.length; i++) {
            // String[] arguments are replaced in the caller's array by their joined text, since %s
            // would otherwise print the array's identity string.
            if (data[i] instanceof String[]) {
                data[i] = prettyArray((String[]) data[i]);
            }
        }

        String x;
        try {
            x = String.format(format, data);
            x = "[" + Thread.currentThread().getId() + "] " + x;
        } catch (Exception e) {
            x = "Format ERROR: " + format + " " + data.toString();
        }

        return x;
    }

    private static final String TAG = "ChatIn:App";

    public static void verbose(String format, Object... data) {
    	// The formatted text reaches v as a single argument, so the output reads "ZLOG:<version>
    	// [[<thread id>] text]".
    	v(TAG, logFormat(format, (Object[])data));
    }

    public static void debug(String format, Object... data) {
    	d(TAG, logFormat(format, (Object[])data));
    }

    public static void info(String format, Object... data) {
        i(TAG, logFormat(format, (Object[])data));
    }

    public static void warn(String format, Object... data) {
        w(TAG, logFormat(format, (Object[])data));
    }

    public static void error(String format, Object... data) {
        e(TAG, logFormat(format, (Object[])data));
    }
    
    private static String concatenateArrayToLogString(Object[] data) {
        if (data.length == 0) {
            return "[]";
        }

        // Arguments are separated by spaces, e.g. {"a", 5} with version 42 gives "ZLOG:42 [a 5]";
        // an empty array returns "[]" without the version prefix.
        StringBuilder sb = new StringBuilder("ZLOG:").append(VERSION_STR).append(" [");
        final int len = data.length - 1;

        for (int i = 0; i < len; i++) {
            sb.append(data[i]);
            sb.append(" ");
        }

        sb.append(data[len]);
        sb.append("]");

        return sb.toString();
    }
    

    public static void v(String tag, Object... data) {
        // Each of v to e logs only when its level is at or above LOG_LEVEL; a level of Log.WARN
        // drops v, d and i but keeps w and e.
        if (LOG_LEVEL <= Log.VERBOSE) {
            Log.v(tag, concatenateArrayToLogString(data));
        }
    }

    public static void d(String tag, Object... data) {
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(tag, concatenateArrayToLogString(data));
        }
    }

    public static void i(String tag, Object... data) {
        if (LOG_LEVEL <= Log.INFO) {
            Log.i(tag, concatenateArrayToLogString(data));
        }
    }

    public static void w(String tag, Object... data) {
        if (LOG_LEVEL <= Log.WARN) {
            Log.w(tag, concatenateArrayToLogString(data));
        }
    }

    public static void e(String tag, Object... data) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(tag, concatenateArrayToLogString(data));
        }
    }

    public static void startMemoTracker() {
    }
    
    
    /**
     * Check if the given level is loggable, i.e., it will be printed in the log.
     * @param level Log level to check, uses Log.VERBOSE, DEBUG, ERROR etc.
     * @return True if the given log level will be printed in the log.
     */
    public static boolean isLoggable(int level) {
    	// Same comparison as the gate in v to e.
    	return (level >= LOG_LEVEL);
    }
}
