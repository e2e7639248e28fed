/*
 * Builds port-forwarding sessions for the session factory machinery. The base class is given an
 * id, the storage and a transport factory. createImpl makes a fresh transport, wraps it in a
 * PortForwardingSession, and records it in storage under the id it is passed before returning it.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.sessions.storage.SessionStorage;
import com.server.auditor.ssh.client.terminal.factory.SessionCreator;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;

/** Makes the PortForwardingSession of a rule and keeps it in the session storage under the rule's id. */
public class PortForwardingSessionCreator extends SessionCreator<PortForwardingSession, PortForwardingSessionTransport> {

    public PortForwardingSessionCreator(
            long id,
            SessionStorage sessionStorage,
            SessionFactory<PortForwardingSessionTransport> transportFactory) {
        super(id, sessionStorage, transportFactory);
    }

    @Override
    protected PortForwardingSession createImpl(long transportId, SessionStorage sessionStorage, SessionFactory<PortForwardingSessionTransport> transportFactory) {
        PortForwardingSessionTransport transport = transportFactory.create();
        PortForwardingSession session = new PortForwardingSession(transport);
        // Saved before returning, so the storage already holds the session when the caller
        // receives it.
        sessionStorage.savePFSession(transportId, session);

        return session;
    }
}
