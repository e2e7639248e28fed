package com.server.auditor.ssh.client.sessions.storage;

import com.valmenex.termius.libtermius.wrappers.ExecSession;
import com.valmenex.termius.libtermius.wrappers.PortForwardingSession;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;

import app.terminal.core.session.TerminalSession;

/**
 * Where the session creators keep the sessions they open, by the connection's id
 * (SessionStorageService keeps them for as long as they run).
 */
public interface SessionStorage {
    void saveTerminalSession(long sessionId, TerminalSession terminalSession, boolean isNewConnection);

    /** The terminal session saved under this id, or null. */
    TerminalSession getTerminalSession(long sessionId);

    void saveLibTermiusSftpSession(long sessionId, FileSystemSession libTermiusSftpSession);

    void saveExecSession(long sessionId, ExecSession execSession);

    void savePFSession(long sessionId, PortForwardingSession portForwardingSession);
}
