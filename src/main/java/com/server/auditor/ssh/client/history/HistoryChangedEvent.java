/*
 * EventBus message saying the history changed; needsReload stays false unless the boolean
 * constructor sets it.
 */
package com.server.auditor.ssh.client.history;

public class HistoryChangedEvent {

    private boolean needsReload = false;

    public HistoryChangedEvent(boolean needsReload) {
        this.needsReload = needsReload;
    }

    public boolean getNeedsReload() {
        return needsReload;
    }

    public HistoryChangedEvent() {
    }
}
