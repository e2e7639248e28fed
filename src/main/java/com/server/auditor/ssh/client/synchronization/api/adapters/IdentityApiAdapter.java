/*
 * Binds identity rows (IdentityDBModel) to the common sync API adapter, handing IdentityDBAdapter
 * to ApiAdapterAbstract with no added behavior.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

public class IdentityApiAdapter extends ApiAdapterAbstract<IdentityDBModel> {

    public IdentityApiAdapter(IdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
