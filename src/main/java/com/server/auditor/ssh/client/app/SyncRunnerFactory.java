/*
 * Zero-argument factory that builds the HostStore returned by ProviderHolder.syncRunner(), from
 * the config and IO dispatcher read from AppServices.INSTANCE.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.HostStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SyncRunnerFactory extends Lambda<HostStore> implements Function0<HostStore> {
    public static final SyncRunnerFactory INSTANCE = new SyncRunnerFactory();

    SyncRunnerFactory() {
        super(0);
    }

    @Override
    public final HostStore invoke() {
        AppServices holder = AppServices.INSTANCE;
        // A new HostStore is made on each call; sharing relies on ProviderHolder's lazy.
        return new HostStore(holder.appConfig(), holder.ioDispatcher());
    }
}
