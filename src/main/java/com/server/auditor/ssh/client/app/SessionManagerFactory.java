/*
 * Zero-argument factory for the SessionManager2 cached by ProviderHolder.sessionManager(), built
 * from the config and IO dispatcher read from AppServices.INSTANCE.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.sync.encryption.SessionManager2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SessionManagerFactory extends Lambda<SessionManager2> implements Function0<SessionManager2> {
    public static final SessionManagerFactory INSTANCE = new SessionManagerFactory();

    SessionManagerFactory() {
        super(0);
    }

    @Override
    public final SessionManager2 invoke() {
        AppServices holder = AppServices.INSTANCE;
        // Each call builds a new manager; only the lazy in ProviderHolder makes it shared.
        return new SessionManager2(holder.appConfig(), holder.ioDispatcher());
    }
}
