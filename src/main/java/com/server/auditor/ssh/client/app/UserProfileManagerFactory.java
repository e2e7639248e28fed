/*
 * Supplies a new TwoFactorEnableApiRepository on each invoke, built from the AppServices config
 * and IO dispatcher. INSTANCE holds no fields, so one shared supplier serves every caller.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorEnableApiRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UserProfileManagerFactory extends Lambda<TwoFactorEnableApiRepository> implements Function0<TwoFactorEnableApiRepository> {
    public static final UserProfileManagerFactory INSTANCE = new UserProfileManagerFactory();

    UserProfileManagerFactory() {
        super(0);
    }

    @Override
    public final TwoFactorEnableApiRepository invoke() {
        // AppServices is read when invoke runs, not when INSTANCE is created.
        AppServices appServices = AppServices.INSTANCE;
        return new TwoFactorEnableApiRepository(appServices.appConfig(), appServices.ioDispatcher());
    }
}
