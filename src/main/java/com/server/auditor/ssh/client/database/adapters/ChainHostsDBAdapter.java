package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public ChainHostsDBModel createItemFromCursor(Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.CHAIN_HOSTS;
    }

    public ChainHostsDBModel getChainHostByConfigId(long sshConfigId) {
        return getFirst("ssh_config_id=" + sshConfigId + " AND " + NOT_DELETED);
    }

    public int editByConfigId(long sshConfigId, ContentValues values) {
        return mContentResolver.update(getUri(), values, "ssh_config_id=" + sshConfigId, null);
    }
}
