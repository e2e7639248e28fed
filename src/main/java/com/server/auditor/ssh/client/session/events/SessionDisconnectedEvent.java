package com.server.auditor.ssh.client.session.events;

import app.terminal.core.session.model.type.SessionType;

/** Posted on the event bus when a session of a connection has disconnected. */
public class SessionDisconnectedEvent {
    public final SessionType sessionType;
    public final int connectionId;

    public SessionDisconnectedEvent(SessionType sessionType, int connectionId) {
        this.sessionType = sessionType;
        this.connectionId = connectionId;
    }
}
