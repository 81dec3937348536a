package com.norvarel.platform.log;

import android.util.Log;

/**
 * Stand-in for the platform's logging library: writes to android.util.Log.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
