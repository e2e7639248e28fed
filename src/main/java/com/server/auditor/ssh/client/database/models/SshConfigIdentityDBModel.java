/*
 * Models one syncable record that links an SSH config to an identity by their two ids. It can be
 * built from the ids alone, read from a database cursor, or given full sync fields.
 * toContentValues writes the same two columns on top of the base class's values, so reading and
 * writing stay symmetric.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

public final class SshConfigIdentityDBModel extends SyncableModel {
    private long sshConfigId;
    private long identityId;

    public SshConfigIdentityDBModel(long sshConfigId, long identityId) {
        // A new, unsaved link passes id -1 and a null update time to the base class.
        super(-1L, null, 1);
        this.sshConfigId = sshConfigId;
        this.identityId = identityId;
    }

    public SshConfigIdentityDBModel(Cursor cursor) {
        super(cursor);
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        // These column names must match the keys written in toContentValues.
        sshConfigId = cursor.getLong(cursor.getColumnIndex("ssh_config_id"));
        identityId = cursor.getLong(cursor.getColumnIndex("identity_id"));
    }

    public SshConfigIdentityDBModel(long sshConfigId, long identityId, long id, String updatedAt, int isDeleted) {
        super(id, updatedAt, isDeleted);

        // The update time must be non-null here, or this check throws.
        Intrinsics.checkNotNullParameter(updatedAt, "updatedAt");
        this.sshConfigId = sshConfigId;
        this.identityId = identityId;
    }

    @Override
    public ContentValues toContentValues() {
        // The base class's values come first, and the link columns are then added to them.
        ContentValues values = super.toContentValues();
        values.put("ssh_config_id", sshConfigId);
        values.put("identity_id", identityId);
        Intrinsics.checkNotNullExpressionValue(values, "values");
        return values;
    }

//    GETTER/SETTER

    public final long getIdentityId() {
        return identityId;
    }

    public final long getSshConfigId() {
        return sshConfigId;
    }

    public final void setIdentityId(long identityId) {
        this.identityId = identityId;
    }

    public final void setSshConfigId(long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }


}
