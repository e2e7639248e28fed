package com.server.auditor.ssh.client.sessions.storage;

import app.terminal.core.session.TerminalSession;

/**
 * Where the session creators keep the sessions they open, by the connection's id
 * (SessionStorageService keeps them for as long as they run).
 * The exec, SFTP and port forwarding sessions' save methods come with their session classes.
 */
public interface SessionStorage {
    void saveTerminalSession(long sessionId, TerminalSession terminalSession, boolean isNewConnection);
}
