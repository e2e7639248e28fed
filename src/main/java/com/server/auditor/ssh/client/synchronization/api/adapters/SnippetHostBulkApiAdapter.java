/*
 * Prepares snippet-to-host links for bulk sync on top of BulkApiAdapter. It uses HostsDBAdapter in
 * two places: isSynced checks the link's host, and getUpdatedItems rewrites host ids.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;

import java.util.List;

/**
 * The snippets of hosts in a bulk request, but those of local terminals, which stay on the device.
 * A host the server does not know yet is referenced as "host_set/<local id>".
 */
public class SnippetHostBulkApiAdapter extends BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> {

    /**
     * Both overrides use this adapter to turn a link's local host id into a host row.
     */
    private final HostsDBAdapter hostsDBAdapter;

    public SnippetHostBulkApiAdapter(SnippetHostDBAdapter snippetHostDBAdapter, HostsDBAdapter hostsDBAdapter,
                                     BulkItemCreator<SnippetHostBulk, SnippetHostDBModel> localCreator,
                                     BulkItemCreator<SnippetHostBulk, SnippetHostDBModel> remoteCreator) {
        super(snippetHostDBAdapter, localCreator, remoteCreator);
        this.hostsDBAdapter = hostsDBAdapter;
    }

    @Override
    protected boolean isSynced(SnippetHostDBModel model) {
        HostDBModel host = hostsDBAdapter.getItemByLocalId(model.getHostId());
        // A missing host counts as synced, so only links whose host exists and carries a local
        // config id report false.
        return host == null || host.getLocalConfigId() == null;
    }

    @Override
    public List<SnippetHostBulk> getUpdatedItems() {
        List<SnippetHostBulk> items = super.getUpdatedItems();
        for (SnippetHostBulk item : items) {
            Object hostId = item.getHostId();
            // Only Long ids are treated as local ids; a null id or any other type is left as the
            // base class set it.
            if (hostId instanceof Long) {
                HostDBModel host = hostsDBAdapter.getItemByLocalId((Long) hostId);
                // A server id of zero or less means the server has not stored the host yet, so the
                // host is referenced by set name instead: local id 42 becomes "host_set/42".
                if (host != null && host.getIdOnServer() > 0) {
                    item.setHostId(host.getIdOnServer());
                } else {
                    item.setHostId(String.format("%s/%s", "host_set", hostId));
                }
            }
        }
        return items;
    }
}
