/*
 * Supplies a new TwoFactorDisableApiRepository on each invoke, built from the AppServices config
 * and IO dispatcher. INSTANCE holds no fields, so one shared supplier can be handed to every
 * caller.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorDisableApiRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UserProfileHelperFactory extends Lambda<TwoFactorDisableApiRepository> implements Function0<TwoFactorDisableApiRepository> {
    public static final UserProfileHelperFactory INSTANCE = new UserProfileHelperFactory();

    UserProfileHelperFactory() {
        super(0);
    }

    @Override
    public final TwoFactorDisableApiRepository invoke() {
        // AppServices is read when invoke runs, not when INSTANCE is created.
        AppServices appServices = AppServices.INSTANCE;
        return new TwoFactorDisableApiRepository(appServices.appConfig(), appServices.ioDispatcher());
    }
}
