/*
 * Reads and checks groups, which form a tree through parent_group_id. Reads for child groups and
 * duplicate titles leave out groups deleted locally.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.Table;

import java.util.List;

public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public GroupDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public GroupDBModel createItemFromCursor(Cursor cursor) {
        return new GroupDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.GROUP;
    }

    /** The groups whose parent is the given group, less those deleted locally. */
    public List<GroupDBModel> getItemsListByGroupId(long groupId) {
        // Only direct children match. Groups without a parent have parent_group_id NULL and cannot
        // be reached through this method.
        return getItemList("parent_group_id=" + groupId + " AND " + NOT_DELETED);
    }

    /** Whether another group, not deleted, with the same parent has the same title. */
    public boolean checkOnRepeatInNotDeletedItems(GroupDBModel group) {
        String title = group.getTitle() == null ? "" : group.getTitle();
        // SQL "=" never matches NULL, so a group without a parent needs IS NULL to be compared
        // with other top-level groups.
        String parent = group.getParentGroupId() == null ? "parent_group_id IS NULL"
                : "parent_group_id=" + group.getParentGroupId();
        // The title is quoted by sqlEscapeString; for example, it's becomes 'it''s'. The _id
        // condition keeps the group from counting as its own duplicate. A null title is compared
        // as the empty text.
        return getItemCount("title=" + DatabaseUtils.sqlEscapeString(title) + " AND " + parent + " AND "
                + NOT_DELETED + " AND _id!=" + group.getIdInDatabase()) > 0;
    }
}
