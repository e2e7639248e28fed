/*
 * Supplies a new BillingProvider on each invoke from the AppServices config and IO dispatcher;
 * unlike the Gson-based suppliers, it takes no Gson.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.sync.encryption.BillingProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SyncServiceFactory extends Lambda<BillingProvider> implements Function0<BillingProvider> {
    public static final SyncServiceFactory INSTANCE = new SyncServiceFactory();

    SyncServiceFactory() {
        // An arity of 0 marks this as a no-argument Kotlin function.
        super(0);
    }

    @Override
    public final BillingProvider invoke() {
        AppServices appServices = AppServices.INSTANCE;
        return new BillingProvider(appServices.appConfig(), appServices.ioDispatcher());
    }
}
