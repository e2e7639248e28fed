package com.valmenex.termius.libtermius.wrappers;

import java.util.List;

/**
 * A host chain: the port forwardings, one per hop, through which the last host of the chain is
 * reached, kept under the id of the session that asked for it.
 */
public class HostChainSession {

    private final List<PortForwardingSession> mPortForwardingSessions;
    private final int mSessionId;

    public HostChainSession(List<PortForwardingSession> portForwardingSessions, int sessionId) {
        mPortForwardingSessions = portForwardingSessions;
        mSessionId = sessionId;
    }

    public List<PortForwardingSession> getPortForwardingSessions() {
        return mPortForwardingSessions;
    }

    public int getSessionId() {
        return mSessionId;
    }
}
