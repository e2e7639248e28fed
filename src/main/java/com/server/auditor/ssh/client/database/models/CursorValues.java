/*
 * Gives the models one way to read a column that may be absent from the projection or hold NULL.
 * Each helper looks up the index without throwing and returns null in both cases; bool builds on
 * integer.
 */
package com.server.auditor.ssh.client.database.models;

import android.database.Cursor;

/** Reads of optional columns shared by the database models: null where the column is absent or NULL. */
final class CursorValues {

    private CursorValues() {
    }

    static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    static Long longValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? null : cursor.getLong(index);
    }

    static Integer integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? null : cursor.getInt(index);
    }

    static Boolean bool(Cursor cursor, String column) {
        Integer value = integer(cursor, column);
        // Any non-zero integer is true: 1 and 2 both give true, 0 gives false, and NULL stays
        // null.
        return value == null ? null : value != 0;
    }
}
