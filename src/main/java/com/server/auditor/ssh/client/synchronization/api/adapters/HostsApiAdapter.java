/*
 * Binds host rows (HostDBModel) to the common sync API adapter by passing HostsDBAdapter up to
 * ApiAdapterAbstract unchanged.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

public class HostsApiAdapter extends ApiAdapterAbstract<HostDBModel> {

    public HostsApiAdapter(HostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
