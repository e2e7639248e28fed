/*
 * Asks the sync service helper to start sending history; this one delegating call holds no state
 * and returns nothing.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public final class HistorySyncStarter {
    private final SyncServiceHelper syncServiceHelper;

    public HistorySyncStarter(SyncServiceHelper historySyncServiceHelper) {
        this.syncServiceHelper = historySyncServiceHelper;
    }

    public final void startHistorySync() {
        syncServiceHelper.startHistorySend();
    }
}
