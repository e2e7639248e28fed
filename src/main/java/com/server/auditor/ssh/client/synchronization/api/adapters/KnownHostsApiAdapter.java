/*
 * Binds known-host rows (KnownHostsDBModel) to the common sync API adapter, handing
 * KnownHostsDBAdapter to ApiAdapterAbstract with no added behavior.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public class KnownHostsApiAdapter extends ApiAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsApiAdapter(KnownHostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
