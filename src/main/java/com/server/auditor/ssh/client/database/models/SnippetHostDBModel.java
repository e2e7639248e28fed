/*
 * Links a snippet to a host by their two local ids and reads and writes them as the snippet_id and
 * host_id columns, next to the base sync columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SnippetHostDBModel extends SyncableModel {

    private long mSnippetId;
    private long mHostId;

    public SnippetHostDBModel(long snippetId, long hostId) {
        mSnippetId = snippetId;
        mHostId = hostId;
    }

    public SnippetHostDBModel(Cursor cursor) {
        super(cursor);
        // Both ids are read with getColumnIndexOrThrow, so a cursor lacking either column throws
        // instead of yielding 0.
        mSnippetId = cursor.getLong(cursor.getColumnIndexOrThrow("snippet_id"));
        mHostId = cursor.getLong(cursor.getColumnIndexOrThrow("host_id"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("snippet_id", mSnippetId);
        values.put("host_id", mHostId);
        return values;
    }

    public long getSnippetId() {
        return mSnippetId;
    }

    /**
     * Only the snippet side can be changed after construction; the host id stays as built.
     */
    public void setSnippetId(long snippetId) {
        mSnippetId = snippetId;
    }

    public long getHostId() {
        return mHostId;
    }
}
