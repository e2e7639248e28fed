package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.server.auditor.ssh.client.database.DatabaseContentProvider;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one table through the app's content provider. Rows deleted
 * locally keep status 2 until the deletion is sent; the "WhichNotDeleted" reads leave them out.
 */
public abstract class DbAdapterAbstract<T extends SyncableModel> {

    protected static final String NOT_DELETED = "status!=" + SyncableModel.STATUS_DELETED;

    protected final ContentResolver mContentResolver;

    public DbAdapterAbstract(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    protected abstract String getTable();

    public abstract T createItemFromCursor(Cursor cursor);

    public T createItemFromCursorWithExternalReferences(Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    protected Uri getUri() {
        return DatabaseContentProvider.uriFor(getTable());
    }

    public long add(T item) {
        Uri uri = mContentResolver.insert(getUri(), item.toContentValues());
        long id = Long.parseLong(uri.getLastPathSegment());
        item.setIdInDatabase(id);
        return id;
    }

    public T getItemByLocalId(long id) {
        return getFirst("_id=" + id);
    }

    public T getItemByRemoteId(long id) {
        return getFirst("id_on_server=" + id);
    }

    protected T getFirst(String selection) {
        try (Cursor cursor = mContentResolver.query(getUri(), null, selection, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return createItemFromCursor(cursor);
            }
        }
        return null;
    }

    public List<T> getItemList(String selection) {
        List<T> items = new ArrayList<>();
        try (Cursor cursor = mContentResolver.query(getUri(), null, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(createItemFromCursor(cursor));
            }
        }
        return items;
    }

    public List<T> getItemListWhichNotDeleted() {
        return getItemList(NOT_DELETED);
    }

    public int getItemCount(String selection) {
        try (Cursor cursor = mContentResolver.query(getUri(), new String[]{"_id"}, selection, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    public int editByLocalId(long id, ContentValues values) {
        return mContentResolver.update(getUri(), values, "_id=" + id, null);
    }

    public int editByLocalId(long id, T item) {
        return editByLocalId(id, item.toContentValues());
    }

    /**
     * Writes the item over the row with this id on the server; where there is none, adds it (the
     * merge of the server's items, the only caller, adds the items new to this device this way).
     */
    public int editByRemoteId(long id, T item) {
        int count = mContentResolver.update(getUri(), item.toContentValues(), "id_on_server=" + id, null);
        if (count == 0) {
            add(item);
            return 1;
        }
        return count;
    }

    public int remove(String selection) {
        return mContentResolver.delete(getUri(), selection, null);
    }

    public int removeItemByLocalId(long id) {
        return remove("_id=" + id);
    }

    public int removeItemByRemoteId(long id) {
        return remove("id_on_server=" + id);
    }

    /** Marks (or clears) every row of the table as having failed to update on the server. */
    public void markTableAsUpdateFailed(boolean failed) {
        ContentValues values = new ContentValues();
        values.put("update_failed", failed);
        mContentResolver.update(getUri(), values, null, null);
    }

    /** The first row that the selection finds, or null. */
    public T getItem(String selection) {
        return getFirst(selection);
    }

    /** Sets the local state (synced, changed, deleted) of every row the selection finds. */
    public int setStatus(String selection, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return mContentResolver.update(getUri(), values, selection, null);
    }

    /** The first row not deleted whose column holds the text. */
    protected T getFirstNotDeletedWith(String column, String text) {
        return getFirst(column + "=" + DatabaseUtils.sqlEscapeString(text) + " AND " + NOT_DELETED);
    }
}
