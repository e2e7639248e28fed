/*
 * Wraps a SessionCallback and logs each call. Only connect failures are passed on to the wrapped
 * callback; connected and disconnected calls are only logged.
 */
package com.valmenex.termius.libtermius.wrappers

import com.server.auditor.ssh.client.session.SessionCallback
import logging.core.AppLogger
import app.terminal.session.base.BaseSession

class LoggingSessionCallback(private val onSessionCreatedListener: SessionCallback) :
    SessionCallback {
    override fun onSessionConnectFailed(i: Int) {
        AppLogger.log("Void onSessionConnectFailed $i")
        onSessionCreatedListener.onSessionConnectFailed(i)
    }

    override fun onSessionConnected(session: BaseSession<*>?) {
        AppLogger.log("Void onSessionConnected $session")
    }

    override fun onSessionDisconnected(session: BaseSession<*>?) {
        AppLogger.log("Void onSessionDisconnected")
    }
}
