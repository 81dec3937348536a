package com.norvarel.framework.core.utils;

/**
 * Stand-in for the framework's name/value helpers: a request parameter.
 */
public final class NameValueUtils {
    private NameValueUtils() {
    }

    public static class NameValuePair {
        public final String name;
        public final String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
