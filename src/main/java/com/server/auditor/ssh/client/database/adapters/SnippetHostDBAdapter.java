/*
 * Serves the snippet-host table to DbAdapterAbstract: getTable returns Table.SNIPPET_HOST and
 * createItemFromCursor builds a SnippetHostDBModel from the cursor's current row, with no extra
 * queries.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

public class SnippetHostDBAdapter extends DbAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public SnippetHostDBModel createItemFromCursor(Cursor cursor) {
        return new SnippetHostDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.SNIPPET_HOST;
    }
}
