/*
 * Formats a duration in seconds as minutes and seconds.
 */
package com.server.auditor.ssh.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFormatter {

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);

    /**
     * Seconds become epoch milliseconds and are formatted in GMT so the local offset doesn't shift
     * them. The pattern has no hours: 125 gives "02:05", and 3725 (1 h 2 min 5 s) also gives
     * "02:05".
     */
    public static final String formatDuration(int duration) {
        Date date = new Date(((long) duration) * 1000);
        SimpleDateFormat simpleDateFormat = timeFormat;
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        String format = simpleDateFormat.format(date);
        return format;
    }

}
