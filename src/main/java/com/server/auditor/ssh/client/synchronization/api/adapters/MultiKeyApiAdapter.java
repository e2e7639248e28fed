/*
 * Binds multi-key rows (MultiKeyDBModel) to the common sync API adapter, handing MultiKeyDBAdapter
 * to ApiAdapterAbstract with no added behavior.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

public class MultiKeyApiAdapter extends ApiAdapterAbstract<MultiKeyDBModel> {

    public MultiKeyApiAdapter(MultiKeyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
