package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

/** What the hosts screen asks the main window to do with its groups. */
public interface HostGroupActions {

    void onGroupSelected(GroupDBModel group);

    void deleteGroups(List<GroupDBModel> groups, Long firstLevelVisibleGroupId, boolean shouldAskVausDelete);
}
