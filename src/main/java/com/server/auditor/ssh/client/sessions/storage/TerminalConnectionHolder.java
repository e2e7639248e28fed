package com.server.auditor.ssh.client.sessions.storage;

import com.server.auditor.ssh.client.models.ActiveConnection;

import app.terminal.core.session.TerminalSession;

/**
 * One terminal session kept by SessionStorageService under its id: the connection it was opened
 * for and, once created, the terminal session itself (the session helpers call them
 * connection and session).
 */
public class TerminalConnectionHolder {

    private ActiveConnection mActiveConnection;
    private TerminalSession mTerminalSession;

    public ActiveConnection getActiveConnection() {
        return mActiveConnection;
    }

    public void setActiveConnection(ActiveConnection activeConnection) {
        mActiveConnection = activeConnection;
    }

    public ActiveConnection getConnection() {
        return mActiveConnection;
    }

    public TerminalSession getTerminalSession() {
        return mTerminalSession;
    }

    public void setTerminalSession(TerminalSession terminalSession) {
        mTerminalSession = terminalSession;
    }

    public TerminalSession getSession() {
        return mTerminalSession;
    }
}
