package com.server.auditor.ssh.client.sessions.events;

// Posted when a screen of the app starts again: a pending session timeout is cancelled.
public final class KeyChooserStartEvent {
}
