package com.norvarel.framework.http.napi.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the framework HTTP client's close helper: closes, ignoring null and errors.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
