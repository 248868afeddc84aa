package com.zaltevex.musicplayer.utils;

public final class TimeUtils {
    /**
     * Parses a duration written as "mm:ss" (or "h:mm:ss") into milliseconds, e.g. "03:05" gives
     * 185000. Minutes may exceed 59, as in "100:00".
     */
    public static long parseDuration(String duration) {
        long seconds = 0;
        for (String part : duration.trim().split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }
}
