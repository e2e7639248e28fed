package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

// A group-sharing step that lists the hosts concerned (GroupSharingViewModel.showHostsList).
public interface HostsListView {
    void showHosts(GroupDBModel sharingGroup, List<? extends Host> hosts);
}
