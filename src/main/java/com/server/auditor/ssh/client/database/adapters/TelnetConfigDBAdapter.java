/*
 * Lets DbAdapterAbstract work on the Telnet config table, returning Table.TELNET.CONFIG as its
 * name and turning the cursor's current row into a TelnetRemoteConfigDBModel; it adds nothing
 * else.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.Table;

public class TelnetConfigDBAdapter extends DbAdapterAbstract<TelnetRemoteConfigDBModel> {

    public TelnetConfigDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public TelnetRemoteConfigDBModel createItemFromCursor(Cursor cursor) {
        return new TelnetRemoteConfigDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.TELNET.CONFIG;
    }
}
