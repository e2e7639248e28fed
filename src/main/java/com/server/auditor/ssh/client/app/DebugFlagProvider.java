/*
 * Zero-argument function that reports the application's debug flag; TimeSourceFactory hands its
 * shared INSTANCE to IdentityStore.
 */
package com.server.auditor.ssh.client.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DebugFlagProvider extends Lambda implements Function0 {
    public static final DebugFlagProvider INSTANCE = new DebugFlagProvider();

    DebugFlagProvider() {
        super(0);
    }

    public final boolean isDebug() {
        // Reads the static flag on every call, so nothing is cached here.
        return TermiusApplication.isDebug();
    }

    @Override
    public Object invoke() {
        return Boolean.valueOf(isDebug());
    }
}
