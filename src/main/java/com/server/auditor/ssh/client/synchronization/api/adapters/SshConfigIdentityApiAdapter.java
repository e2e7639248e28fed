/*
 * Exposes the given SshConfigIdentityDBAdapter through ApiAdapterAbstract; its list and delete
 * calls come unchanged from the base, since nothing here is overridden.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;

public class SshConfigIdentityApiAdapter extends ApiAdapterAbstract<SshConfigIdentityDBModel> {

    public SshConfigIdentityApiAdapter(SshConfigIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
