package com.zaltevex.musicplayer.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Converter {
    /**
     * Formats epoch milliseconds as a local date such as "2017-08-02". AlarmHelper.parseTimestamp
     * reads the same pattern back, to the start of that day.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
