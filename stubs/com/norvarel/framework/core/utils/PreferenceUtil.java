package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the framework's preference helpers, over one SharedPreferences file. Writes are
 * committed at once, so a value written on a worker thread is there when the main thread reads.
 */
public final class PreferenceUtil {
    private PreferenceUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("framework_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getStringOrDefault(context, key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }
}
