package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SnippetDBModel extends SyncableModel {

    private String mTitle;
    private String mExpression;

    public SnippetDBModel(String title, String expression) {
        mTitle = title;
        mExpression = expression;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        mTitle = CursorValues.string(cursor, "title");
        mExpression = CursorValues.string(cursor, "expression");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", mTitle);
        values.put("expression", mExpression);
        return values;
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
}
