/*
 * Sorts groups by ascending database id, using Long.compareTo so the result is always -1, 0 or 1.
 */
package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupIdComparator implements Comparator<GroupDBModel> {
    @Override // java.util.Comparator
    public int compare(GroupDBModel groupDBModel, GroupDBModel groupDBModel2) {
        return Long.valueOf(groupDBModel.getIdInDatabase()).compareTo(Long.valueOf(groupDBModel2.getIdInDatabase()));
    }
}
