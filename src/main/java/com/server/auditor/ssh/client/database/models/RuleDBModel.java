/*
 * Stores one port forwarding rule of a host and serves it to the forwarding code through IPFRule,
 * as well as to the database. Columns are read from a Cursor and written back under the same names
 * by toContentValues, after the base sync columns. getId hands the forwarding code the local row
 * id narrowed to an int.
 */
package com.server.auditor.ssh.client.database.models;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import android.content.ContentValues;
import android.database.Cursor;

/** A port forwarding rule of a host: its type, the bound address and ports, the target host. */
public class RuleDBModel extends SyncableModel implements IPFRule {

    private String mContent;

    /**
     * A primitive long, so a rule built here always holds some host id, and no null host_id is
     * ever written.
     */
    private long mHostId;
    private String mType;
    private String mBoundAddress;
    private int mLocalPort;
    private String mHost;
    private int mRemotePort;
    private String mLabel;

    /**
     * Takes every rule field; content stays null, and the ids and status keep the base defaults
     * (local id 0, server id -1, changed locally).
     */
    public RuleDBModel(long hostId, String type, String boundAddress, int localPort, String host, int remotePort,
                       String label) {
        mHostId = hostId;
        mType = type;
        mBoundAddress = boundAddress;
        mLocalPort = localPort;
        mHost = host;
        mRemotePort = remotePort;
        mLabel = label;
    }

    public RuleDBModel(Cursor cursor) {
        super(cursor);
        mContent = CursorValues.string(cursor, "content");
        // host_id, local_port and remote_port are read straight from the cursor, not through
        // CursorValues, so a cursor lacking any of these columns throws IllegalArgumentException.
        mHostId = cursor.getLong(cursor.getColumnIndexOrThrow("host_id"));
        mType = CursorValues.string(cursor, "type");
        mBoundAddress = CursorValues.string(cursor, "bound_address");
        mLocalPort = cursor.getInt(cursor.getColumnIndexOrThrow("local_port"));
        mHost = CursorValues.string(cursor, "host");
        mRemotePort = cursor.getInt(cursor.getColumnIndexOrThrow("remote_port"));
        mLabel = CursorValues.string(cursor, "label");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("content", mContent);
        values.put("host_id", mHostId);
        values.put("type", mType);
        values.put("bound_address", mBoundAddress);
        values.put("local_port", mLocalPort);
        values.put("host", mHost);
        values.put("remote_port", mRemotePort);
        values.put("label", mLabel);
        return values;
    }

    public long getHostId() {
        return mHostId;
    }

    public String getType() {
        return mType;
    }

    public String getBoundAddress() {
        return mBoundAddress;
    }

    public int getLocalPort() {
        return mLocalPort;
    }

    public String getHost() {
        return mHost;
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setHostId(long hostId) {
        mHostId = hostId;
    }

    public void setBoundAddress(String boundAddress) {
        mBoundAddress = boundAddress;
    }

    public void setLocalPort(int localPort) {
        mLocalPort = localPort;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setRemotePort(int remotePort) {
        mRemotePort = remotePort;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /** The rule as a forwarding of a session: its local id. */
    @Override
    public int getId() {
        // The cast narrows the long local id: an id above Integer.MAX_VALUE, for example
        // 2147483648, wraps to -2147483648, so this value matches the row only while the id fits
        // in an int.
        return (int) mId;
    }

    /** Rules start when the user (or a host chain) starts them: none starts by itself. */
    @Override
    public boolean isAutoForwarding() {
        return false;
    }
}
