/*
 * Lets the group-sharing logic hand a view the group being shared and the hosts that will move
 * into it.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public interface GroupSharingView {
    void showSharingGroup(@NonNull GroupDBModel sharingGroup, @NonNull List<? extends Host> hostsToMove);
}
