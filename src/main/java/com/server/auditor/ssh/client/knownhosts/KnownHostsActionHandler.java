/*
 * Passes known-host actions from the list to a listener and carries out deletion. Adding a
 * connection and selecting a known host go straight to the listener. deleteItems looks up each
 * local id in the known-hosts database, hands that record to the API adapter for deletion,
 * notifies the listener and then starts a full sync.
 */
package com.server.auditor.ssh.client.knownhosts;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;

public class KnownHostsActionHandler {
    private final KnownHostsActionListener listener;
    private KnownHostsDBAdapter knownHostsDbAdapter;
    private KnownHostsApiAdapter apiAdapter;

    /**
     * Both adapters are taken from the service locator once, at construction, and reused for every
     * later deletion.
     */
    public KnownHostsActionHandler(KnownHostsActionListener listener) {
        this.listener = listener;

        this.knownHostsDbAdapter = ServiceLocator.getInstance().getKnownHostsDb();
        this.apiAdapter = ServiceLocator.getInstance().getKnownHostsApi();
    }

    public void addConnection(Connection connection) {
        this.listener.onConnectionAdded(connection);
    }

    public void selectKnownHost(KnownHost knownHost) {
        this.listener.onKnownHostSelected(knownHost);
    }

    /**
     * The listener is notified before the sync starts. An empty array still triggers both the
     * notification and a full sync.
     */
    public void deleteItems(long[] modelIds) {
        for (long id : modelIds) {
            KnownHostsDBModel knownHostsDBModel = knownHostsDbAdapter.getItemByLocalId(id);
            apiAdapter.deleteItem(knownHostsDBModel);
        }
        listener.onItemsDeleted();
        ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Callbacks invoked synchronously, one from each matching handler method.
     */
    public interface KnownHostsActionListener {
        void onConnectionAdded(Connection connection);

        void onKnownHostSelected(KnownHost knownHost);

        void onItemsDeleted();
    }
}
