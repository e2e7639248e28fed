/*
 * Builds the quick-connect panel for the terminal drawer: a QuickConnectFragment flagged with
 * "without_bg". When a connection result arrives, its listener fires the drawer manager's toolbar
 * click listener and then announces the new terminal session on the event bus.
 */
package com.server.auditor.ssh.client.ssh.terminal.quickconnect;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.terminal.core.session.model.type.SessionType;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.events.SessionConnectedEvent;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.DrawerSidePanelManager;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment.ConnectionListener;
import com.server.auditor.ssh.client.utils.EventBus;

public class QuickConnectPanelFactory {

    public ListFragmentCallbacks createQuickConnectPanel(final DrawerSidePanelManager sidePanelManager) {
        QuickConnectFragment rootFragment = new QuickConnectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("without_bg", true);
        rootFragment.setArguments(bundle);
        // Only the result callback acts; the connection-opened callback is left empty.
        rootFragment.setListener(new ConnectionListener() {
            @Override
            public void onConnectionOpened(final Connection connection) { }

            @Override
            public void onConnectionResult(final int connectionId,
                                           final Connection connection) {

                View.OnClickListener toolbarClickListener =
                        sidePanelManager.getToolbarClickListener();
                // Calls the navigation click handler with a null view, the same listener the
                // drawer toggle uses for its toolbar button. It is skipped when the manager holds
                // none.
                if (toolbarClickListener != null) {
                    toolbarClickListener.onClick(null);
                }
                // The Handler binds to the calling thread's looper, and the event goes out 500 ms
                // later. The terminal session is looked up by connectionId when the runnable runs,
                // not when the result arrives.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post(new SessionConnectedEvent(SessionType.Terminal,
                                connection,
                                SessionManager.getInstance().getTerminalSession(connectionId),
                                connectionId));
                    }
                }, 500);
            }
        });
        return rootFragment;
    }
}
