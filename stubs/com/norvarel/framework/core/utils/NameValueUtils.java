package com.norvarel.framework.core.utils;

/**
 * Stand-in for the framework's name/value helpers: the request parameter type.
 */
public final class NameValueUtils {
    private NameValueUtils() {
    }

    public static class NameValuePair {
    }
}
