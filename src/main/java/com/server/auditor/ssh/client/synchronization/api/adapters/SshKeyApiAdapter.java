/*
 * Wraps the SshKeyDBAdapter in ApiAdapterAbstract with no overrides, so the base class alone
 * decides how rows are read.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyApiAdapter extends ApiAdapterAbstract<SshKeyDBModel> {

    public SshKeyApiAdapter(SshKeyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
