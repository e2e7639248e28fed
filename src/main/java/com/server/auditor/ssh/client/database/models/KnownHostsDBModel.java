package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Objects;

/** A server key the user accepted: the host and its public key. Equal when both match. */
public class KnownHostsDBModel extends SyncableModel {

    private String mHost;
    private String mPublicKey;

    public KnownHostsDBModel(String host, String publicKey) {
        mHost = host;
        mPublicKey = publicKey;
    }

    public KnownHostsDBModel(Cursor cursor) {
        super(cursor);
        mHost = CursorValues.string(cursor, "host");
        mPublicKey = CursorValues.string(cursor, "public_key");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("host", mHost);
        values.put("public_key", mPublicKey);
        return values;
    }

    public String getHost() {
        return mHost;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KnownHostsDBModel)) {
            return false;
        }
        KnownHostsDBModel model = (KnownHostsDBModel) other;
        return Objects.equals(mHost, model.mHost) && Objects.equals(mPublicKey, model.mPublicKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mHost, mPublicKey);
    }
}
