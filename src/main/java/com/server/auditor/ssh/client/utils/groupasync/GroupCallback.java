/*
 * Callback that delivers a single GroupDBModel once it is available.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupCallback {
    void onGroup(GroupDBModel group);
}
