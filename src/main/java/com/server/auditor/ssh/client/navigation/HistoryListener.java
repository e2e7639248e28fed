package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.history.ConnectionHistoryPresenter;

// The history screen's callback into the main window's listeners (ConnectionHistoryPresenter.Callback asks nothing yet).
final class HistoryListener implements ConnectionHistoryPresenter.Callback {

    private final SshNavigationDrawerActivity.ListenerManager listenerManager;

    HistoryListener(SshNavigationDrawerActivity.ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }
}
