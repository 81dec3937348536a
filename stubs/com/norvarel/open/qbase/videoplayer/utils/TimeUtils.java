package com.norvarel.open.qbase.videoplayer.utils;

import java.util.Locale;

/**
 * Stand-in for the video player's time formatting: milliseconds as mm:ss, or h:mm:ss from an
 * hour on.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
