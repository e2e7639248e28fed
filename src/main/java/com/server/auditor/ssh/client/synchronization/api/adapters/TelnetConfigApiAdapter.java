/*
 * Gives ApiAdapterAbstract the TelnetConfigDBAdapter; like SshConfigApiAdapter, it declares
 * nothing but a constructor that forwards the adapter to the base.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

public class TelnetConfigApiAdapter extends ApiAdapterAbstract<TelnetRemoteConfigDBModel> {

    public TelnetConfigApiAdapter(TelnetConfigDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
