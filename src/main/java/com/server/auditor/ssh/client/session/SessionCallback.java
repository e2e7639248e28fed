package com.server.auditor.ssh.client.session;

import app.terminal.session.base.BaseSession;

/**
 * Hears how a session that SessionManager was asked to open fares: connected, failed with the
 * transport's error code, or disconnected later.
 */
public interface SessionCallback {
    void onSessionConnected(BaseSession session);

    void onSessionConnectFailed(int errorCode);

    void onSessionDisconnected(BaseSession session);
}
