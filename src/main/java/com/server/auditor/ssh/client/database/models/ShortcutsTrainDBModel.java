/*
 * Reads and writes a shortcut train row by looping over four fixed key columns, so the in-memory
 * key array and the column names stay in step by index. Construction copies at most four keys, and
 * a null key column becomes an empty string in memory.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A train of up to four keys of the additional keyboard, placed among the others by its order
 * (the smaller, the earlier); an unused place holds "".
 */
public class ShortcutsTrainDBModel extends SyncableModel {

    private static final String[] KEY_COLUMNS = {"first_key", "second_key", "third_key", "fourth_key"};

    private final String[] mKeys = {"", "", "", ""};
    private double mOrder;

    public ShortcutsTrainDBModel(String[] keys, double order) {
        // Copies up to the shorter of the two lengths: {"a","b"} fills places 0 and 1 and leaves 2
        // and 3 as "", while a fifth key is dropped. A null array throws.
        for (int i = 0; i < KEY_COLUMNS.length && i < keys.length; i++) {
            mKeys[i] = keys[i];
        }
        mOrder = order;
    }

    public ShortcutsTrainDBModel(Cursor cursor) {
        super(cursor);
        for (int i = 0; i < KEY_COLUMNS.length; i++) {
            String key = CursorValues.string(cursor, KEY_COLUMNS[i]);
            mKeys[i] = key == null ? "" : key;
        }
        // train_order is required; a cursor without it throws.
        mOrder = cursor.getDouble(cursor.getColumnIndexOrThrow("train_order"));
    }

    /**
     * Returns the internal array itself, so writes to it change the model and what toContentValues
     * saves.
     */
    public String[] getKeys() {
        return mKeys;
    }

    public double getOrder() {
        return mOrder;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        for (int i = 0; i < KEY_COLUMNS.length; i++) {
            values.put(KEY_COLUMNS[i], mKeys[i]);
        }
        values.put("train_order", mOrder);
        return values;
    }
}
