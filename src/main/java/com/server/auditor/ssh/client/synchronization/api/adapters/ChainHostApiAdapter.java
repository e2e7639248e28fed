/*
 * Applies ApiAdapterAbstract's change and deletion marking to the chain-hosts table without adding
 * behaviour.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

public class ChainHostApiAdapter extends ApiAdapterAbstract<ChainHostsDBModel> {

    public ChainHostApiAdapter(ChainHostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
