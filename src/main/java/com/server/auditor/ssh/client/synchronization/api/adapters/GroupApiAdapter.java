/*
 * Applies ApiAdapterAbstract's change and deletion marking to the groups table without adding
 * behaviour.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class GroupApiAdapter extends ApiAdapterAbstract<GroupDBModel> {

    public GroupApiAdapter(GroupDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
