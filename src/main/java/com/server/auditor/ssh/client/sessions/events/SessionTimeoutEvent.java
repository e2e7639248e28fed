package com.server.auditor.ssh.client.sessions.events;

// Posted when the app's screens go to the background: the sessions close after `timeout`
// milliseconds ("timeClosing" in the settings; negative: never).
public final class SessionTimeoutEvent {

    public final long timeout;

    public SessionTimeoutEvent(long timeout) {
        this.timeout = timeout;
    }
}
