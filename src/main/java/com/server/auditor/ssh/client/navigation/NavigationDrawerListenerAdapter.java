/*
 * Wraps the activity's listener manager as a connection-history callback; it only stores the
 * manager in a public final field.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.history.ConnectionHistoryPresenter;

public final class NavigationDrawerListenerAdapter implements ConnectionHistoryPresenter.Callback {

    public final SshNavigationDrawerActivity.ListenerManager listenerManager;

    public NavigationDrawerListenerAdapter(SshNavigationDrawerActivity.ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }
}
