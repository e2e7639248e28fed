/*
 * Reads and writes the completion dictionary, whose table holds only _id, command, use_counter and
 * updated_at.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

public class CompletionDBAdapter extends DbAdapterAbstract<CompletionDBModel> {

    public CompletionDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public CompletionDBModel createItemFromCursor(Cursor cursor) {
        return new CompletionDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.COMPLETION_DICTIONARY;
    }

    public int bulkInsert(ContentValues[] values) {
        // DatabaseContentProvider has no bulkInsert of its own, so the platform default calls its
        // insert once per value, with a change notification each time, and returns the number of
        // values.
        return mContentResolver.bulkInsert(getUri(), values);
    }
}
