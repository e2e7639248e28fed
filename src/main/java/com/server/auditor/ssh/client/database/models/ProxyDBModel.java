/*
 * Holds a proxy row (type, host, port and an optional identity by local id) and converts it to and
 * from database columns, on top of the sync columns that SyncableModel reads and writes. The
 * three-argument constructor is the same as passing a null identity id.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class ProxyDBModel extends SyncableModel {

    private String mContent;

    private String mType;
    private String mHost;
    private int mPort;
    /**
     * Local id of a linked identity row, or null when there is none; it is stored as identity_id.
     */
    private Long mIdentityId;

    public ProxyDBModel(String type, String host, int port, Long identityId) {
        mType = type;
        mHost = host;
        mPort = port;
        mIdentityId = identityId;
    }

    public ProxyDBModel(String type, String host, int port) {
        this(type, host, port, null);
    }

    public ProxyDBModel(Cursor cursor) {
        super(cursor);
        mContent = CursorValues.string(cursor, "content");
        mType = CursorValues.string(cursor, "type");
        mHost = CursorValues.string(cursor, "host");
        // The port is read as a nullable Integer so that a null column becomes 0 instead of
        // failing on unboxing. Because 0 is then written back, a null port and a port of 0 can no
        // longer be told apart after one round trip.
        Integer port = CursorValues.integer(cursor, "port");
        mPort = port == null ? 0 : port;
        mIdentityId = CursorValues.longValue(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("content", mContent);
        values.put("type", mType);
        values.put("host", mHost);
        // The port is always written as an int, so a proxy built with no port stores 0 rather than
        // null.
        values.put("port", mPort);
        values.put("identity_id", mIdentityId);
        return values;
    }

    public String getType() {
        return mType;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public Long getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(Long identityId) {
        mIdentityId = identityId;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setPort(int port) {
        mPort = port;
    }

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
