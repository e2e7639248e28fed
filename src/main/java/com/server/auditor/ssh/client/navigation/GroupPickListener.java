/*
 * Callback through which a chosen group database model is handed to a listener.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupPickListener {
    void onGroupPicked(@NonNull GroupDBModel group);
}
