/*
 * Wraps a port-forwarding transport as a background session. The constructor registers one
 * listener on the transport. That listener turns the transport's connect, disconnect and failure
 * events into the session's own notifications. A failure reported by the base class's connect
 * processing takes the same path, so it is also logged before notifyFailed.
 */
package com.valmenex.termius.libtermius.wrappers;

import app.terminal.core.session.model.type.SessionType;
import app.terminal.session.base.BaseSession;
import app.terminal.session3.TerminalSession;

/**
 * A port forwarding running in the background (a rule, or a hop of a host chain) over its
 * PortForwardingSessionTransport.
 */
public class PortForwardingSession extends BaseSession<PortForwardingSessionTransport> {

    private final TerminalSession.SessionStateListener mOnTransportStateChanged = new TerminalSession.SessionStateListener() {
        @Override
        public void onConnected() {
            notifyOnConnect();
        }

        @Override
        public void onDisconnected() {
            notifyOnDisconnect();
        }

        @Override
        public void onFail(Exception e) {
            getSessionLogger().error(e.getMessage());
            notifyFailed(e);
        }
    };

    public PortForwardingSession(PortForwardingSessionTransport transport) {
        super(SessionType.Background, transport);
        mTransport = transport;
        // Registered here, so connect and disconnect notifications come from the transport's own
        // state rather than from the empty success hooks below.
        mTransport.setOnSessionTransportStateChanged(mOnTransportStateChanged);
    }

    public int getBindPort() {
        return mTransport.getBindPort();
    }

    @Override
    protected void onConnectProcessingFailed(Exception e) {
        mOnTransportStateChanged.onFail(e);
    }

    @Override
    protected void onConnectProcessingSuccessful() {

    }

    @Override
    protected void onDisconnectProcessingSuccessful() {

    }
}
