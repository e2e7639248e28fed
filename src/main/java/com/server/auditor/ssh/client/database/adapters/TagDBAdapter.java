package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    public TagDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public TagDBModel createItemFromCursor(Cursor cursor) {
        return new TagDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.TAG;
    }
}
