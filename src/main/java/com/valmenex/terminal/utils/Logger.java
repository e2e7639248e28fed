package com.valmenex.terminal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends timestamped lines to an in-memory log (the sessions' race log) that is read back for diagnostics. */
public final class Logger {
    private Logger() {
    }

    public static void log(StringBuilder log, String tag, String message) {
        if (log == null) {
            return;
        }
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (log) {
            log.append(time).append(' ').append(tag).append(": ").append(message).append('\n');
        }
    }
}
