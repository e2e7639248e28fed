/*
 * Gives callers one entry point that ends every session by delegating to the injected
 * SessionManager's disconnectAllSessions; the class keeps no state beyond that reference.
 */
package com.server.auditor.ssh.client.interactors.session;

import com.valmenex.termius.libtermius.wrappers.SessionManager;

import kotlin.jvm.internal.Intrinsics;

public final class SessionDisconnector {

    private final SessionManager sessionManager;

    public SessionDisconnector(SessionManager sessionManager) {
        Intrinsics.checkNotNullParameter(sessionManager, "sessionManager");
        this.sessionManager = sessionManager;
    }

    public final void disconnectAll() {
        this.sessionManager.disconnectAllSessions();
    }
}
