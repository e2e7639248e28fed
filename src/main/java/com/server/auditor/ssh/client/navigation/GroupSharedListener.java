/*
 * Callback the success screen implements to receive the group that was shared.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupSharedListener {
    void showSharingGroup(GroupDBModel sharingGroup);
}
