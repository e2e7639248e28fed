package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;

/**
 * The tags of hosts in a bulk request, but those of local terminals, which stay on the device
 * (TagHostBulk itself references a host or tag the server does not know yet as "set/local id").
 */
public class TagHostBulkApiAdapter extends BulkApiAdapter<TagHostBulk, TagHostDBModel> {

    private final HostsDBAdapter hostsDBAdapter;

    public TagHostBulkApiAdapter(TagHostDBAdapter tagHostDBAdapter, HostsDBAdapter hostsDBAdapter,
                                 BulkItemCreator<TagHostBulk, TagHostDBModel> localCreator,
                                 BulkItemCreator<TagHostBulk, TagHostDBModel> remoteCreator) {
        super(tagHostDBAdapter, localCreator, remoteCreator);
        this.hostsDBAdapter = hostsDBAdapter;
    }

    @Override
    protected boolean isSynced(TagHostDBModel model) {
        HostDBModel host = hostsDBAdapter.getItemByLocalId(model.getHostId());
        return host == null || host.getLocalConfigId() == null;
    }
}
