package com.server.auditor.ssh.client.terminal.events;

/** Posted on the event bus when the open connections (terminal, SFTP, port forwarding) change. */
public class ConnectionsChangedEvent {
}
