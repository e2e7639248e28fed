package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class TagDBModel extends SyncableModel implements Comparable<TagDBModel> {

    private String mTitle;
    private String mContent;
    private boolean mNeedUpdateContent;
    private boolean mSelected;

    public TagDBModel(String title) {
        mTitle = title;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        mTitle = CursorValues.string(cursor, "title");
        mContent = CursorValues.string(cursor, "content");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", mTitle);
        values.put("content", mContent);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public boolean isNeedUpdateContent() {
        return mNeedUpdateContent;
    }

    public void setNeedUpdateContent(boolean needUpdateContent) {
        mNeedUpdateContent = needUpdateContent;
    }

    /** Whether the tag is ticked in a picker; not stored. */
    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /** Tags sort by title, ignoring case. */
    @Override
    public int compareTo(TagDBModel other) {
        String title = mTitle == null ? "" : mTitle;
        String otherTitle = other.mTitle == null ? "" : other.mTitle;
        return title.compareToIgnoreCase(otherTitle);
    }

    /** A tag is one per title: the tag field and the picker match a host's tags to theirs by it. */
    @Override
    public boolean equals(Object other) {
        return other instanceof TagDBModel && String.valueOf(mTitle).equals(String.valueOf(((TagDBModel) other).mTitle));
    }

    @Override
    public int hashCode() {
        return String.valueOf(mTitle).hashCode();
    }

    /** The title, as lists and the tag field show a tag. */
    @Override
    public String toString() {
        return mTitle;
    }
}
