/*
 * Event payload posted on the event bus when the terminal drawer opens, carrying the session's
 * connection id and connection, both fixed at construction.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import com.server.auditor.ssh.client.models.connections.Connection;

public class PanelConnectionInfo {

    private Connection connection;
    private int connectionId;

    public PanelConnectionInfo(int connectionId, Connection connection) {
        this.connectionId = connectionId;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public int getConnectionId() {
        return connectionId;
    }
}
