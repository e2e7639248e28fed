/*
 * Builds a FileSystemSession for one host. It takes a fresh transport from the factory, wraps it,
 * records the host id and saves the session in session storage under that id before returning it.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.server.auditor.ssh.client.sessions.storage.SessionStorage;
import com.server.auditor.ssh.client.terminal.factory.SessionCreator;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;

public class FileSystemSessionCreator extends SessionCreator<FileSystemSession, FileSystemSessionTransport> {

    public FileSystemSessionCreator(
            long hostId,
            SessionStorage sessionManager,
            SessionFactory<FileSystemSessionTransport> transportFactory) {
        super(hostId, sessionManager, transportFactory);

    }

    @Override
    protected FileSystemSession createImpl(long hostId, SessionStorage sessionManager, SessionFactory<FileSystemSessionTransport> transportFactory) {
        FileSystemSessionTransport fileSystemSessionTransport = transportFactory.create();
        FileSystemSession session = new FileSystemSession(fileSystemSessionTransport);
        // The constructor takes only the transport, so the host id is set afterwards. The session
        // is saved only once the id is set, so the stored session carries the same id it is keyed
        // under.
        session.setHostId(hostId);
        sessionManager.saveLibTermiusSftpSession(hostId, session);
        return session;
    }
}
