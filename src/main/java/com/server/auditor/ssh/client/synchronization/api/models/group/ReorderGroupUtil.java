package com.server.auditor.ssh.client.synchronization.api.models.group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts the groups of a bulk answer in an order where each parent comes before its children, so
 * that a merged child finds its parent's local id. Groups whose parent is not in the list count as
 * roots; the order among siblings stays as it was.
 */
public class ReorderGroupUtil<T extends GroupFullData> {

    public void reorderGroupList(List<T> groups) {
        if (groups == null || groups.size() < 2) {
            return;
        }
        Set<Long> inList = new HashSet<>();
        for (T group : groups) {
            inList.add((long) group.getId());
        }
        List<T> ordered = new ArrayList<>(groups.size());
        Set<Long> placed = new HashSet<>();
        List<T> remaining = new ArrayList<>(groups);
        while (!remaining.isEmpty()) {
            List<T> next = new ArrayList<>();
            for (T group : remaining) {
                Long parent = group.getParentGroupId() == null ? null : group.getParentGroupId().getId();
                if (parent == null || !inList.contains(parent) || placed.contains(parent)) {
                    ordered.add(group);
                    placed.add((long) group.getId());
                } else {
                    next.add(group);
                }
            }
            if (next.size() == remaining.size()) {
                // a cycle of parents: keep the rest as they are
                ordered.addAll(next);
                break;
            }
            remaining = next;
        }
        groups.clear();
        groups.addAll(ordered);
    }
}
