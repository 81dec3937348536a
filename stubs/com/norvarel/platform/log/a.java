package com.norvarel.platform.log;

/**
 * Stand-in for the platform's short logging entry: a() logs an error, b() an info line.
 */
public final class a {
    private a() {
    }

    public static void a(String tag, String message) {
        LogUtils.error(tag, message);
    }

    public static void b(String tag, String message) {
        LogUtils.info(tag, message);
    }
}
