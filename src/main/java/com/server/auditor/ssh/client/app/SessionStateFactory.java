/*
 * Supplies a new UserProfileApiRepository on each invoke, built from the same three AppServices
 * values as AccountSettingsFactory: config, IO dispatcher and Gson.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.UserProfileApiRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SessionStateFactory extends Lambda<UserProfileApiRepository> implements Function0<UserProfileApiRepository> {
    public static final SessionStateFactory INSTANCE = new SessionStateFactory();

    SessionStateFactory() {
        // An arity of 0 tells the Kotlin Lambda base that this is a function taking no arguments.
        super(0);
    }

    @Override
    public final UserProfileApiRepository invoke() {
        AppServices appServices = AppServices.INSTANCE;
        return new UserProfileApiRepository(appServices.appConfig(), appServices.ioDispatcher(), appServices.gson());
    }
}
