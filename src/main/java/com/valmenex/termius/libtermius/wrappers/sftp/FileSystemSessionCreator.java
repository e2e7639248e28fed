package com.valmenex.termius.libtermius.wrappers.sftp;

import com.server.auditor.ssh.client.data.session.SessionManager;
import com.server.auditor.ssh.client.sessions.creators.core.base.SessionCreator;
import com.server.auditor.ssh.client.sessions.creators.core.base.TransportFactory;

public class FileSystemSessionCreator extends SessionCreator<FileSystemSession, FileSystemSessionTransport> {

    public FileSystemSessionCreator(
            long hostId,
            com.server.auditor.ssh.client.data.session.SessionManager sessionManager,
            TransportFactory<FileSystemSessionTransport> transportFactory) {
        super(hostId, sessionManager, transportFactory);

    }

    @Override
    protected FileSystemSession createImpl(long hostId, SessionManager sessionManager, TransportFactory<FileSystemSessionTransport> transportFactory) {
        FileSystemSessionTransport fileSystemSessionTransport = transportFactory.create();
        FileSystemSession session = new FileSystemSession(fileSystemSessionTransport);
        session.setHostId(hostId);
        sessionManager.saveLibTermiusSftpSession(hostId, session);
        return session;
    }
}
