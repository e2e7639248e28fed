package com.server.auditor.ssh.client.listeners;

// What the list of open connections asks for its sessions: close them, or hear that one closed.
public interface IdentityActionListener {
    void disconnect(long[] ids, boolean isAllConnections);

    void onDisconnected(long id);
}
