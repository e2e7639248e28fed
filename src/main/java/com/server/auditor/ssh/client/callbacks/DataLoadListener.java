/*
 * Callbacks marking the start and the end of a data load.
 */
package com.server.auditor.ssh.client.callbacks;

public interface DataLoadListener {
    void onDataLoadStarted();
    void onDataLoaded();
}
