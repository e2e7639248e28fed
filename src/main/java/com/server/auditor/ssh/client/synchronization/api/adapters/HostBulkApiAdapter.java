package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;

/** The hosts of a bulk request: the local terminals (hosts with a local config) stay on the device. */
public class HostBulkApiAdapter extends BulkApiAdapter<HostBulk, HostDBModel> {

    public HostBulkApiAdapter(HostsDBAdapter hostsDBAdapter, BulkItemCreator<HostBulk, HostDBModel> localCreator,
                              BulkItemCreator<HostBulk, HostDBModel> remoteCreator) {
        super(hostsDBAdapter, localCreator, remoteCreator);
    }

    @Override
    protected boolean isSynced(HostDBModel model) {
        return model.getLocalConfigId() == null;
    }
}
