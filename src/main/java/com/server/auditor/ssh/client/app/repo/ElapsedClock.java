package com.server.auditor.ssh.client.app.repo;

import android.os.SystemClock;

/**
 * Thin reader over {@link SystemClock#elapsedRealtime()}, the monotonic
 * time since boot including sleep.
 */
public final class ElapsedClock {

    public static final ElapsedClock INSTANCE = new ElapsedClock();

    private ElapsedClock() {}

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
