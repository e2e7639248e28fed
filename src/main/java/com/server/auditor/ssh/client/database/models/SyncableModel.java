package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.SerializedParcelable;

/**
 * Base of every row that is synchronised with the server: the local id (_id; 0 while the row is
 * not saved yet, as the editors read it), the id on the server (-1 while the row was never sent),
 * the time of the last change and the local state (status: 0 = synced, 1 = changed locally,
 * 2 = deleted locally, waiting to be sent).
 */
public abstract class SyncableModel extends SerializedParcelable {

    public static final int STATUS_SYNCED = 0;
    public static final int STATUS_UPDATED = 1;
    public static final int STATUS_DELETED = 2;

    protected long mId = 0L;
    protected long mIdOnServer = -1L;
    protected String mUpdatedAt;
    protected int mStatus = STATUS_UPDATED;
    protected boolean mIsShared;

    protected SyncableModel() {
    }

    protected SyncableModel(long idOnServer, String updatedAt, int status) {
        mIdOnServer = idOnServer;
        mUpdatedAt = updatedAt;
        mStatus = status;
    }

    protected SyncableModel(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        int idOnServer = cursor.getColumnIndex("id_on_server");
        if (idOnServer != -1 && !cursor.isNull(idOnServer)) {
            mIdOnServer = cursor.getLong(idOnServer);
        }
        int updatedAt = cursor.getColumnIndex("updated_at");
        if (updatedAt != -1) {
            mUpdatedAt = cursor.getString(updatedAt);
        }
        int status = cursor.getColumnIndex("status");
        if (status != -1) {
            mStatus = cursor.getInt(status);
        }
        int shared = cursor.getColumnIndex("is_shared");
        if (shared != -1) {
            mIsShared = cursor.getInt(shared) != 0;
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id_on_server", mIdOnServer);
        values.put("updated_at", mUpdatedAt);
        values.put("status", mStatus);
        values.put("is_shared", mIsShared);
        return values;
    }

    public long getIdInDatabase() {
        return mId;
    }

    public void setIdInDatabase(long id) {
        mId = id;
    }

    public long getIdOnServer() {
        return mIdOnServer;
    }

    public void setIdOnServer(long idOnServer) {
        mIdOnServer = idOnServer;
    }

    public String getUpdatedAtTime() {
        return mUpdatedAt;
    }

    public void setUpdatedAtTime(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public boolean isShared() {
        return mIsShared;
    }

    public void setShared(boolean shared) {
        mIsShared = shared;
    }
}
