/*
 * Binds port knocking rows (PortKnockingDBModel) to the common sync API adapter, handing
 * PortKnockingDBAdapter to ApiAdapterAbstract with no added behavior.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

public class PortKnockingApiAdapter extends ApiAdapterAbstract<PortKnockingDBModel> {

    public PortKnockingApiAdapter(PortKnockingDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
