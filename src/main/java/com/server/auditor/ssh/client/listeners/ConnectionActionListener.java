package com.server.auditor.ssh.client.listeners;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

// What the lists of hosts, connections and history ask the main window to do with an item.
public interface ConnectionActionListener {
    void onChangeAndConnect(Connection connection);

    void onEditConnection(Connection connection);

    void onOpenUsedHost(UsedHost usedHost);
}
