/*
 * Hands the SshConfigDBAdapter to ApiAdapterAbstract and overrides nothing, unlike
 * HistoryApiAdapter, which also merges in a second cache table.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

public class SshConfigApiAdapter extends ApiAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigApiAdapter(SshConfigDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
