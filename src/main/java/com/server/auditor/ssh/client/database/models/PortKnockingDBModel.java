/*
 * Maps one database row to an object and back. The cursor constructor reads title, expression,
 * host_id and content after the base sync columns, and toContentValues writes those same four
 * columns over the base values, so a row read and then saved keeps them.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/** A port knocking sequence (its expression) to run before connecting to a host. */
public class PortKnockingDBModel extends SyncableModel {

    private String mTitle;
    private String mExpression;
    private Long mHostId;
    private String mContent;

    /**
     * A new sequence has no content and the base defaults: no server id, status changed.
     */
    public PortKnockingDBModel(String title, String expression, Long hostId) {
        mTitle = title;
        mExpression = expression;
        mHostId = hostId;
    }

    public PortKnockingDBModel(Cursor cursor) {
        super(cursor);
        mTitle = CursorValues.string(cursor, "title");
        mExpression = CursorValues.string(cursor, "expression");
        mHostId = CursorValues.longValue(cursor, "host_id");
        mContent = CursorValues.string(cursor, "content");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", mTitle);
        values.put("expression", mExpression);
        // A null host id is stored as SQL NULL.
        values.put("host_id", mHostId);
        values.put("content", mContent);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getExpression() {
        return mExpression;
    }

    public Long getHostId() {
        return mHostId;
    }

    /**
     * Title and expression cannot change after construction; only the host link and content can.
     */
    public void setHostId(Long hostId) {
        mHostId = hostId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
