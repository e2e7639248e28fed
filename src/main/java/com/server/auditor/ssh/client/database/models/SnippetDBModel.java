/*
 * Holds a snippet row (title, expression and the close-after-run default) and maps it to and from
 * database columns on top of the sync columns of SyncableModel. The two-argument constructor
 * leaves the close-after-run default false.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SnippetDBModel extends SyncableModel {

    private String mContent;

    private String mTitle;
    private String mExpression;
    private boolean mCloseAfterRunDefault;

    public SnippetDBModel(String title, String expression) {
        mTitle = title;
        mExpression = expression;
    }

    /** closeAfterRunDefault: whether a run of the snippet closes its session once done, unless the user says otherwise. */
    public SnippetDBModel(String title, String expression, boolean closeAfterRunDefault) {
        this(title, expression);
        mCloseAfterRunDefault = closeAfterRunDefault;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        mContent = CursorValues.string(cursor, "content");
        mTitle = CursorValues.string(cursor, "title");
        mExpression = CursorValues.string(cursor, "expression");
        Boolean closeAfterRun = CursorValues.bool(cursor, "close_after_run_default");
        // A null close_after_run_default reads as false, the same value the two-argument
        // constructor leaves.
        mCloseAfterRunDefault = closeAfterRun != null && closeAfterRun;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("content", mContent);
        values.put("title", mTitle);
        values.put("expression", mExpression);
        // The flag is always written as a boolean, so a row read with a null flag is saved back as
        // false.
        values.put("close_after_run_default", mCloseAfterRunDefault);
        return values;
    }

    public boolean getCloseAfterRunDefault() {
        return mCloseAfterRunDefault;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getExpression() {
        return mExpression;
    }

    public void setExpression(String expression) {
        mExpression = expression;
    }

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
