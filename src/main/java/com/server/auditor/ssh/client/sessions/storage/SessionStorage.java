package com.server.auditor.ssh.client.sessions.storage;

import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;

import app.terminal.core.session.TerminalSession;

/**
 * Where the session creators keep the sessions they open, by the connection's id
 * (SessionStorageService keeps them for as long as they run).
 * The exec and port forwarding sessions' save methods (saveExecSession, savePFSession, which
 * SessionStorageService has) come here when ExecSession and PortForwardingSession are in the build.
 */
public interface SessionStorage {
    void saveTerminalSession(long sessionId, TerminalSession terminalSession, boolean isNewConnection);

    /** The terminal session saved under this id, or null. */
    TerminalSession getTerminalSession(long sessionId);

    void saveLibTermiusSftpSession(long sessionId, FileSystemSession libTermiusSftpSession);
}
