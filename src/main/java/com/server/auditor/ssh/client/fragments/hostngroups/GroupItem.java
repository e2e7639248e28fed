/*
 * List row wrapping one non-null group model under the group view type. Equality, hashing and the
 * text form all come from the wrapped group, so two rows are equal exactly when their groups are
 * equal by the group model's own equals.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import kotlin.jvm.internal.Intrinsics;

public final class GroupItem extends ListItem {
    private final GroupDBModel group;

    public GroupItem(GroupDBModel group) {
        super(MessageCatalog.Companion.getGroupViewType(), null);
        // Throws at once on a null group, so hashCode never meets a null.
        Intrinsics.checkNotNullParameter(group, "group");
        this.group = group;
    }


    public final GroupDBModel getGroup() {
        return group;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof GroupItem)) {
            return false;
        } else {
            GroupItem otherItem = (GroupItem) other;
            if (!Intrinsics.areEqual(this.group, otherItem.group)) {
                return false;
            }
            return true;
        }
    }


    @Override
    public int hashCode() {
        return this.group.hashCode();
    }

    @Override
    public String toString() {
        return "GroupContainer(group=" + this.group + ")";
    }
}
