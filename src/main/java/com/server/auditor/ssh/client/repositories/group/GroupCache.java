/*
 * Keeps an in-memory list of groups in insertion order; it grows with each addGroup and empties on
 * clearGroups.
 */
package com.server.auditor.ssh.client.repositories.group;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.ArrayList;
import java.util.List;

public final class GroupCache {
    private final ArrayList<GroupDBModel> groups = new ArrayList<>();

    public final void addGroup(GroupDBModel group) {
        this.groups.add(group);
    }

    public final void clearGroups() {
        this.groups.clear();
    }

    /**
     * Returns the backing list itself, so later adds and clears show through it.
     */
    public final List<GroupDBModel> getGroups() {
        return this.groups;
    }
}
