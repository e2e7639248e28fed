/*
 * Turns a transport session from a SessionFactory into a full terminal session and registers it.
 * The constructor fixes the grid size, history, flags and listener. setEmulation, setScrollback,
 * setPersistent and setSessionType must be called before create, because createImpl reads those
 * fields only at that moment. createImpl tags the transport with the session type, wraps it with
 * the emulation name, applies scrollback, attaches the listener, and then saves the result under
 * the connection ID.
 */
package com.server.auditor.ssh.client.terminal.session;

import java.io.IOException;

import app.terminal.core.session.TerminalSession;
import app.terminal.core.TerminalListener;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.TerminalType;
import com.server.auditor.ssh.client.sessions.storage.SessionStorage;
import com.server.auditor.ssh.client.terminal.factory.SessionCreator;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;

public final class TerminalSessionFactory
        extends SessionCreator<TerminalSession, TerminalSessionBase> {

    private final int columns;
    private final int rows;
    private final TerminalListener terminalListener;
    private int flags;
    private int historySize;
    /**
     * emulation, scrollback, persistent and sessionType stay null, 0, false and null unless their
     * setters run before create.
     */
    private String emulation;
    private int scrollback;

    private boolean persistent;

    private TerminalType sessionType;

    public TerminalSessionFactory(long id,
            SessionStorage sessionStorage,
            int columns,
            int rows,
            int historySize,
            int flags,
            TerminalListener listener,
            SessionFactory<TerminalSessionBase> creator) {
        super(id, sessionStorage, creator);
        this.columns = columns;
        this.rows = rows;
        this.flags = flags;
        this.historySize = historySize;
        this.terminalListener = listener;
    }

    @Override
    protected TerminalSession createImpl(long id,
            SessionStorage sessionStorage,
            SessionFactory<TerminalSessionBase> creator)
            throws IOException {
        TerminalSessionBase session = creator.create();
        session.setTerminalSessionType(sessionType);
        TerminalSession terminalSession = new TerminalSession(columns,
                rows,
                historySize,
                flags,
                session,
                emulation);

        // Zero, which is the default, or a negative value leaves the scroll position untouched.
        if (scrollback > 0) {
            terminalSession.setScrollPosition(scrollback);
        }
        // The listener goes on before the session is stored, so anything that later reads the
        // session from storage gets it already wired.
        terminalSession.getEmulator().setListener(terminalListener);

        sessionStorage.saveTerminalSession(id, terminalSession, persistent);

        return terminalSession;
    }

    public void setEmulation(String emulation) {
        this.emulation = emulation;
    }

    public void setScrollback(int scrollback) {
        this.scrollback = scrollback;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setSessionType(TerminalType terminalSessionType) {
        sessionType = terminalSessionType;
    }
}
