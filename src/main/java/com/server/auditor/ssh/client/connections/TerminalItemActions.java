/*
 * Forwards terminal list actions. Session ids go to SessionManager or TerminalConnectionManager,
 * while host edits and change-and-connect requests go to the ConnectionActionListener delegate.
 * Starting a session, disconnecting and each disconnect notice post a ConnectionsChangedEvent on
 * the shared event bus, so views showing the connection list can refresh.
 */
package com.server.auditor.ssh.client.connections;

import android.content.Context;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.listeners.ConnectionActionListener;
import com.server.auditor.ssh.client.listeners.IdentityActionListener;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.terminal.events.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;

public class TerminalItemActions implements IdentityActionListener {

    private final Context context;
    private final ConnectionActionListener hostDelegate;

    public TerminalItemActions(Context context, ConnectionActionListener delegate) {
        this.context = context;
        this.hostDelegate = delegate;
    }

    private void disconnectSession(long id) {
        // Session ids are long here but the manager keys sessions by int, so the id is narrowed.
        SessionManager.getInstance().disconnectTerminalSession((int)id);
    }

    @Override
    public void disconnect(long[] ids, boolean isAllConnections) {
        for (long id: ids) {
            disconnectSession(id);
        }
        // One event is posted after the whole loop rather than one per session, and it is still
        // posted when ids is empty.
        EventBusProvider.getInstance().post(new ConnectionsChangedEvent());
    }

    @Override
    public void onDisconnected(long id) {
        EventBusProvider.getInstance().post(new ConnectionsChangedEvent());
    }

    public void editHost(Connection connection){
        hostDelegate.onEditConnection(connection);
    }

    public void viewHost(Connection connection){
        hostDelegate.onChangeAndConnect(connection);
    }

    public void startSession(Connection connection) {
        TerminalConnectionManager.startTerminalSession(context, connection.cloneConnection());
        EventBusProvider.getInstance().post(new ConnectionsChangedEvent());
    }

    public void openActiveSession(Connection connection, long sessionId) {
        TerminalConnectionManager.openActiveTerminalSession(context, (int) sessionId);
    }
}
