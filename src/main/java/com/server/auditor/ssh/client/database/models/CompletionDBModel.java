/*
 * Maps a row of the completion table to a word with its use count and last update time. Unlike the
 * other models, it reads the cursor itself and builds its ContentValues from scratch. So it
 * neither reads nor writes SyncableModel's columns, apart from setting mId.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A word of the terminal's completion dictionary: how often it was typed and when (milliseconds).
 * Two models are equal when their words are. The dictionary is not synced.
 */
public class CompletionDBModel extends SyncableModel {

    private final String mCommand;
    private int mUseCounter;
    private long mUpdated;

    public CompletionDBModel(String command, long id) {
        mCommand = command;
        mId = id;
    }

    public CompletionDBModel(Cursor cursor) {
        // getColumnIndexOrThrow makes a missing column fail with IllegalArgumentException, instead
        // of the null that CursorValues would give.
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        mCommand = cursor.getString(cursor.getColumnIndexOrThrow("command"));
        mUseCounter = cursor.getInt(cursor.getColumnIndexOrThrow("use_counter"));
        mUpdated = cursor.getLong(cursor.getColumnIndexOrThrow("updated_at"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("command", mCommand);
        values.put("use_counter", mUseCounter);
        values.put("updated_at", mUpdated);
        return values;
    }

    public long getId() {
        return mId;
    }

    public String getCommand() {
        return mCommand;
    }

    public int getUseCounter() {
        return mUseCounter;
    }

    public void setUseCounter(int useCounter) {
        mUseCounter = useCounter;
    }

    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    @Override
    public boolean equals(Object other) {
        // Only the word counts: two rows with the same command but different ids, counters or
        // times are equal, so a set keeps just one of them.
        return other instanceof CompletionDBModel && mCommand.equals(((CompletionDBModel) other).mCommand);
    }

    @Override
    public int hashCode() {
        return mCommand.hashCode();
    }
}
