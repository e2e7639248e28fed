/*
 * Models one link between a telnet config and an identity as a syncable database row.
 * toContentValues adds the two link columns to the parent's values, and the Cursor constructor
 * reads them back by the same names.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public final class TelnetConfigIdentityDBModel extends SyncableModel {

    private long telnetConfigId;
    private long identityId;

    public TelnetConfigIdentityDBModel(long telnetConfigId, long identityId, long id, String updatedAt, int localDatabaseState) {
        super(id, updatedAt, localDatabaseState);
        this.telnetConfigId = telnetConfigId;
        this.identityId = identityId;
    }

    /**
     * Builds a link not yet stored, passing the parent an id of -1, no update time and a local
     * state of 1.
     */
    public TelnetConfigIdentityDBModel(long telnetConfigId, long identityId) {
        super(-1L, null, 1);
        this.telnetConfigId = telnetConfigId;
        this.identityId = identityId;
    }


    public final long getIdentityId() {
        return this.identityId;
    }


    public final long getTelnetConfigId() {
        return this.telnetConfigId;
    }


    public final void setIdentityId(long identityId) {
        this.identityId = identityId;
    }


    public final void setTelnetConfigId(long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }


    @Override
    public ContentValues toContentValues() {
        // Starting from the parent's values keeps its shared columns in the same row as the link
        // columns.
        ContentValues values = super.toContentValues();
        values.put("telnet_config_id", telnetConfigId);
        values.put("identity_id", identityId);
        return values;
    }

    public TelnetConfigIdentityDBModel(Cursor cursor) {
        super(cursor);
        // Reads the same column names toContentValues writes, so a saved row loads back with both
        // ids.
        this.telnetConfigId = cursor.getLong(cursor.getColumnIndex("telnet_config_id"));
        this.identityId = cursor.getLong(cursor.getColumnIndex("identity_id"));
    }
}
