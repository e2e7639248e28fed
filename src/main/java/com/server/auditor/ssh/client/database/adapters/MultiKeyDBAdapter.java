/*
 * Gives DbAdapterAbstract the multikey table name from Table.MULTIKEY and a factory that reads a
 * MultiKeyDBModel from the row the cursor is on; it adds no queries of its own.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

public class MultiKeyDBAdapter extends DbAdapterAbstract<MultiKeyDBModel> {

    public MultiKeyDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public MultiKeyDBModel createItemFromCursor(Cursor cursor) {
        return new MultiKeyDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.MULTIKEY;
    }
}
