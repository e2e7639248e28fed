/*
 * Supplies a new AccountSettings each time it is invoked, built from the shared AppServices
 * config, IO dispatcher and Gson instance; INSTANCE is the one reusable supplier.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.AccountSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AccountSettingsFactory extends Lambda<AccountSettings> implements Function0<AccountSettings> {
    public static final AccountSettingsFactory INSTANCE = new AccountSettingsFactory();

    AccountSettingsFactory() {
        super(0);
    }

    @Override
    public final AccountSettings invoke() {
        AppServices appServices = AppServices.INSTANCE;
        // Nothing is cached here, so two invokes give two separate AccountSettings objects.
        return new AccountSettings(appServices.appConfig(), appServices.ioDispatcher(), appServices.gson());
    }
}
