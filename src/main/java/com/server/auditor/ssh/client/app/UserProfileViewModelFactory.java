/*
 * Supplies a new TwoFactorRegisterApiRepository on each invoke, built from the AppServices config
 * and IO dispatcher. INSTANCE holds no fields, so one shared supplier serves every caller.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorRegisterApiRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UserProfileViewModelFactory extends Lambda<TwoFactorRegisterApiRepository> implements Function0<TwoFactorRegisterApiRepository> {
    public static final UserProfileViewModelFactory INSTANCE = new UserProfileViewModelFactory();

    UserProfileViewModelFactory() {
        super(0);
    }

    @Override
    public final TwoFactorRegisterApiRepository invoke() {
        // AppServices is read when invoke runs, not when INSTANCE is created.
        AppServices appServices = AppServices.INSTANCE;
        return new TwoFactorRegisterApiRepository(appServices.appConfig(), appServices.ioDispatcher());
    }
}
