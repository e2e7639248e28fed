/*
 * Base for snippet sync helpers: subclasses react to single item removals and updates by local id,
 * while syncAll always starts a full sync through the service locator.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.app.ServiceLocator;

public abstract class SnippetSyncHelper {
    public abstract void onItemRemoved(long localId);
    public abstract void onItemUpdated(long localId);

    public void syncAll() {
        ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

}
