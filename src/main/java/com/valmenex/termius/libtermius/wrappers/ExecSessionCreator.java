package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.terminal.factory.SessionCreator;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;
import com.server.auditor.ssh.client.sessions.storage.SessionStorage;

/**
 * Builds ExecSession instances for the session factory: createImpl asks the transport factory for
 * a fresh transport, wraps it in an ExecSession that registers its listener on it, and stores the
 * session under the given transport id.
 */
public class ExecSessionCreator extends SessionCreator<ExecSession, ExecSessionTransport> {


    public ExecSessionCreator(
            long id,
            SessionStorage sessionStorage,
            SessionFactory<ExecSessionTransport> transportFactory) {
        super(id, sessionStorage, transportFactory);
    }

    @Override
    protected ExecSession createImpl(long transportId, SessionStorage sessionStorage, SessionFactory<ExecSessionTransport> transportFactory) {
        ExecSessionTransport transport = transportFactory.create();
        ExecSession execSession = new ExecSession(transport);
        // Saved before being returned, so storage already holds the session when the caller gets
        // it.
        sessionStorage.saveExecSession(transportId, execSession);

        return execSession;
    }
}
