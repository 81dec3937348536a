package com.norvarel.open.qbase.videoplayer.utils;

/**
 * Stand-in for the video player's other name for TimeUtils.formatTime.
 */
public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    public static String formatTime(long millis) {
        return TimeUtils.formatTime(millis);
    }
}
