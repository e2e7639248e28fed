/*
 * Binds port forwarding rules (RuleDBModel) to the common sync API adapter through
 * PFRulesDBAdapter, overriding nothing in ApiAdapterAbstract.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class PFApiAdapter extends ApiAdapterAbstract<RuleDBModel> {

    public PFApiAdapter(PFRulesDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
