package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Objects;

/** A server key the user accepted: the host and its public key. Equal when both match. */
public class KnownHostsDBModel extends SyncableModel {

    private String mContent;

    private String mHost;
    private String mPublicKey;

    public KnownHostsDBModel(String host, String publicKey) {
        mHost = host;
        mPublicKey = publicKey;
    }

    public KnownHostsDBModel(Cursor cursor) {
        super(cursor);
        mContent = CursorValues.string(cursor, "content");
        mHost = CursorValues.string(cursor, "host");
        mPublicKey = CursorValues.string(cursor, "public_key");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("content", mContent);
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

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
