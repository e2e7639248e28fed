package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.Table;

public class TelnetConfigIdentityDBAdapter extends DbAdapterAbstract<TelnetConfigIdentityDBModel> {

    public TelnetConfigIdentityDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public TelnetConfigIdentityDBModel createItemFromCursor(Cursor cursor) {
        return new TelnetConfigIdentityDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.TELNET_CONFIG_IDENTITY;
    }

    public TelnetConfigIdentityDBModel findItemByTelnetConfigId(long telnetConfigId) {
        return getFirst("telnet_config_id=" + telnetConfigId + " AND " + NOT_DELETED);
    }
}
