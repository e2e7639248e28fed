/*
 * Sorts groups alphabetically by title, ignoring case, so "alpha" and "Alpha" compare as equal.
 */
package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupTitleComparator implements Comparator<GroupDBModel> {
    @Override // java.util.Comparator
    public int compare(GroupDBModel groupDBModel, GroupDBModel groupDBModel2) {
        return groupDBModel.getTitle().compareToIgnoreCase(groupDBModel2.getTitle());
    }
}
