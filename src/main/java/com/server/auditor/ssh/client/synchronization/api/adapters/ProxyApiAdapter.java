/*
 * Binds proxy rows (ProxyDBModel) to the common sync API adapter through ProxyDBAdapter,
 * overriding nothing in ApiAdapterAbstract.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

public class ProxyApiAdapter extends ApiAdapterAbstract<ProxyDBModel> {

    public ProxyApiAdapter(ProxyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
