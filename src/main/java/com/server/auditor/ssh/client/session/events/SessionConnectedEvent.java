/*
 * Carries the connected session's type, its connection, the terminal session and the connection id
 * to the event's subscribers.
 */
package com.server.auditor.ssh.client.session.events;

import com.server.auditor.ssh.client.models.connections.Connection;

import app.terminal.core.session.TerminalSession;
import app.terminal.core.session.model.type.SessionType;

/** Posted on the event bus when a session of a connection has connected. */
public class SessionConnectedEvent {
    public final SessionType sessionType;
    public final Connection connection;
    public final TerminalSession terminalSession;
    /**
     * Same name and type as SessionDisconnectedEvent.connectionId.
     */
    public final int connectionId;

    public SessionConnectedEvent(SessionType sessionType, Connection connection,
                                 TerminalSession terminalSession, int connectionId) {
        this.sessionType = sessionType;
        this.connection = connection;
        this.terminalSession = terminalSession;
        this.connectionId = connectionId;
    }
}
