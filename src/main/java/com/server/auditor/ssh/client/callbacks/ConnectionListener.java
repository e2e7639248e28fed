/*
 * Callbacks that report when a host is used and when a connection opens or closes.
 */
package com.server.auditor.ssh.client.callbacks;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

public interface ConnectionListener {
    void onHostUsed(final UsedHost usedHost);
    void onConnectionOpened(final Connection connection);
    void onConnectionClosed(final Connection connection);
}
