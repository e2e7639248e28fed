/*
 * Builds an ApiAdapterAbstract over the TelnetConfigIdentityDBAdapter; since nothing is
 * overridden, reads and deletes behave exactly as the base class implements them.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;

public class TelnetConfigIdentityApiAdapter extends ApiAdapterAbstract<TelnetConfigIdentityDBModel> {

    public TelnetConfigIdentityApiAdapter(TelnetConfigIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
