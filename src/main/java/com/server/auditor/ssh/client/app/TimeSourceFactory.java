/*
 * Zero-argument factory for the IdentityStore behind ProviderHolder.timeSource().
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.IdentityStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TimeSourceFactory extends Lambda<IdentityStore> implements Function0<IdentityStore> {
    public static final TimeSourceFactory INSTANCE = new TimeSourceFactory();

    TimeSourceFactory() {
        super(0);
    }

    @Override
    public final IdentityStore invoke() {
        // Passes the function objects themselves, not their values, so the debug flag and current
        // time are read whenever the store invokes them, not at construction.
        return new IdentityStore(DebugFlagProvider.INSTANCE, ClockMillisProvider.INSTANCE);
    }
}
