/*
 * Links a tag to a host by their local ids and maps the pair to the tag_id and host_id columns
 * after the base sync columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class TagHostDBModel extends SyncableModel {

    private long mTagId;
    private long mHostId;

    public TagHostDBModel(long tagId, long hostId) {
        mTagId = tagId;
        mHostId = hostId;
    }

    /**
     * Takes a server id, change time and status that are already known; the two-argument
     * constructor instead leaves the server id at -1 and the status at changed locally.
     */
    public TagHostDBModel(long tagId, long hostId, long idOnServer, String updatedAt, int status) {
        super(idOnServer, updatedAt, status);
        mTagId = tagId;
        mHostId = hostId;
    }

    public TagHostDBModel(Cursor cursor) {
        super(cursor);
        // A cursor lacking tag_id or host_id throws instead of giving 0.
        mTagId = cursor.getLong(cursor.getColumnIndexOrThrow("tag_id"));
        mHostId = cursor.getLong(cursor.getColumnIndexOrThrow("host_id"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("tag_id", mTagId);
        values.put("host_id", mHostId);
        return values;
    }

    public long getTagId() {
        return mTagId;
    }

    public long getHostId() {
        return mHostId;
    }
}
