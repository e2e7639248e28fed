/*
 * Builds a terminal session for a given id. createImpl asks the transport factory for a transport,
 * wraps it in a TerminalSession of the stored size and charset, configures its emulator, and
 * registers it in the session storage. Size, font and colour scheme are fixed at construction.
 * Charset, terminal type, scrollback size and mouse tracking are mutable settings read only when
 * createImpl runs, so they must be set before the session is created.
 */
package com.server.auditor.ssh.client.terminal.core.creator;

import com.server.auditor.ssh.client.sessions.storage.SessionStorage;
import com.server.auditor.ssh.client.terminal.factory.SessionCreator;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;

import java.io.IOException;

import app.terminal.core.session.TerminalSession;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.settings.ColorScheme;
import app.terminal.type.TerminalType;

/**
 * Opens a terminal session over the transport its factory makes (SSH shell, Mosh, Telnet, local
 * shell): the emulator of the terminal type and size asked for, in the colour scheme and with the
 * back buffer asked for, the output decoded with the connection's charset, and keeps it in the
 * session storage under the session's id.
 */
public final class TerminalSessionCreator extends SessionCreator<TerminalSession, TerminalSessionBase> {

    private final int columns;
    private final int rows;
    private final int fontSize;
    private final String fontFamily;
    private final ColorScheme colorScheme;

    /**
     * Used when setCharset is never called, and passed to the TerminalSession constructor.
     */
    private String charset = "UTF-8";
    private TerminalType terminalType;
    private int scrollbackSize;
    private boolean mouseTrackingEnabled;

    public TerminalSessionCreator(int id,
                                  SessionStorage sessionStorage,
                                  int columns,
                                  int rows,
                                  int fontSize,
                                  String fontFamily,
                                  ColorScheme colorScheme,
                                  SessionFactory<TerminalSessionBase> transport) {
        super(id, sessionStorage, transport);
        this.columns = columns;
        this.rows = rows;
        this.fontSize = fontSize;
        this.fontFamily = fontFamily;
        this.colorScheme = colorScheme;
    }

    @Override
    protected TerminalSession createImpl(long id, SessionStorage sessionStorage,
                                         SessionFactory<TerminalSessionBase> creator) throws IOException {
        TerminalSessionBase transport = creator.create();
        // Without a terminal type, the transport keeps whatever type it already has.
        if (terminalType != null) {
            transport.setTerminalSessionType(terminalType);
        }
        // Rows come before columns in this constructor, the reverse of the creator's own parameter
        // order.
        TerminalSession terminalSession = new TerminalSession(rows, columns, 0, 0, transport, charset);
        terminalSession.getEmulator().setMouseReporting(mouseTrackingEnabled);
        terminalSession.getEmulator().applyState(colorScheme);
        // The scrollback field defaults to 0 when setScrollbackSize is never called, and that
        // value is passed on as is.
        terminalSession.getEmulator().getScreen().setMaxLines(scrollbackSize);
        // The session is stored under the id before it is returned, so the caller and the storage
        // hold the same instance.
        sessionStorage.saveTerminalSession(id, terminalSession, true);
        return terminalSession;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public TerminalType getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    public int getScrollbackSize() {
        return scrollbackSize;
    }

    public void setScrollbackSize(int scrollbackSize) {
        this.scrollbackSize = scrollbackSize;
    }

    public boolean getMouseTrackingEnabled() {
        return mouseTrackingEnabled;
    }

    public void setMouseTrackingEnabled(boolean mouseTrackingEnabled) {
        this.mouseTrackingEnabled = mouseTrackingEnabled;
    }
}
