package com.server.auditor.ssh.client.session.events;

/** Posted on the event bus with each line a session writes to its connection log. */
public class SessionLogEvent {
    public final String message;

    public SessionLogEvent(String message) {
        this.message = message;
    }
}
