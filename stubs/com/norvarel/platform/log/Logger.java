package com.norvarel.platform.log;

/**
 * Stand-in for the platform's logger: d/debug and e/error are the same calls under two names,
 * handed to LogUtils.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String message) {
        LogUtils.debug(tag, message);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void e(String tag, String message) {
        LogUtils.error(tag, message);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }
}
