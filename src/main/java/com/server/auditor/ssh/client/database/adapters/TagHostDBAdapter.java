/*
 * Hands DbAdapterAbstract the tag-host table, Table.TAG_HOST, and a factory reading a
 * TagHostDBModel from each cursor row; no other queries are added.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

public class TagHostDBAdapter extends DbAdapterAbstract<TagHostDBModel> {

    public TagHostDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public TagHostDBModel createItemFromCursor(Cursor cursor) {
        return new TagHostDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.TAG_HOST;
    }
}
