/*
 * Callback reporting a shared group with its hosts and a second Host list passed as sshKeys.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public interface GroupSharingView2  {

    void onGroupShared(GroupDBModel groupDBModel, List<? extends Host> hosts, List<? extends Host> sshKeys);
}
