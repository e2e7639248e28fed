/*
 * Serves the app database to the adapters through a ContentResolver. The first path segment of a
 * URI names the table, and an optional second segment narrows the call to one _id. Each write
 * notifies observers of the URI it was given, and query cursors are registered on their URI so
 * they hear those notifications.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The provider the database adapters reach: content://AUTHORITY/table for the rows of a table,
 * content://AUTHORITY/table/id for one row by its local id.
 */
public class DatabaseContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.server.auditor.ssh.client.database";

    private DatabaseHelper mHelper;

    public static Uri uriFor(String table) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(table).build();
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table name is taken from the URI as it is, with no check against the known tables.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection(uri, selection),
                selectionArgs, null, null, sortOrder);
        // Lets loaders and observers of this cursor refresh when a later write calls notifyChange
        // on the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException instead of returning -1, so a failed insert never
        // produces an id URI.
        long id = mHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI ends in the new _id; DbAdapterAbstract.add parses it back from the last
        // path segment.
        return ContentUris.withAppendedId(uriFor(table(uri)), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.update(table(uri), values, selection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
