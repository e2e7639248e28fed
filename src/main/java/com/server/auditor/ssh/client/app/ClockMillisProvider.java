/*
 * Zero-argument function that returns the current wall-clock time in milliseconds;
 * TimeSourceFactory hands its shared INSTANCE to IdentityStore.
 */
package com.server.auditor.ssh.client.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClockMillisProvider extends Lambda implements Function0 {
    public static final ClockMillisProvider INSTANCE = new ClockMillisProvider();

    ClockMillisProvider() {
        super(0);
    }

    public final long nowMillis() {
        // Wall-clock time can jump when the device clock is changed.
        return System.currentTimeMillis();
    }

    @Override
    public Object invoke() {
        // The raw Function0 contract returns Object, so the long is boxed.
        return Long.valueOf(nowMillis());
    }
}
