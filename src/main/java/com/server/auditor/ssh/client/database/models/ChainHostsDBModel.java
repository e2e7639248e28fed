/*
 * Holds one row of the chain-hosts table: the SSH config id and the hosts string. These are set by
 * the constructor or read from a cursor, and toContentValues writes them back on top of the sync
 * columns that SyncableModel supplies.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/** The hosts an SSH config jumps through, kept as one encoded string per config. */
public class ChainHostsDBModel extends SyncableModel {

    private Long mSshConfigId;
    private String mChainigHosts;

    public ChainHostsDBModel(Long sshConfigId, String chainigHosts) {
        mSshConfigId = sshConfigId;
        mChainigHosts = chainigHosts;
    }

    public ChainHostsDBModel(Cursor cursor) {
        super(cursor);
        // CursorValues returns null when a column is absent or NULL, so a cursor without these
        // columns still builds a model.
        mSshConfigId = CursorValues.longValue(cursor, "ssh_config_id");
        mChainigHosts = CursorValues.string(cursor, "chaining_hosts");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("ssh_config_id", mSshConfigId);
        values.put("chaining_hosts", mChainigHosts);
        return values;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public String getChainigHosts() {
        return mChainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        mChainigHosts = chainigHosts;
    }
}
