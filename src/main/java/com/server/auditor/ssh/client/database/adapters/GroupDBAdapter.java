package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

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
        return getItemList("parent_group_id=" + groupId + " AND " + NOT_DELETED);
    }
}
