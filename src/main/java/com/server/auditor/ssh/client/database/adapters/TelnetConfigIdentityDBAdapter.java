/*
 * Reads the rows that tie a Telnet config to an identity: by config id for one link, or by
 * identity id for every link. Deleted rows are left out in both cases.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.Table;

import java.util.List;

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

    /**
     * Takes only the first matching link, so a config is treated as bound to at most one identity;
     * the long id goes into the filter as digits.
     */
    public TelnetConfigIdentityDBModel findItemByTelnetConfigId(long telnetConfigId) {
        return getFirst("telnet_config_id=" + telnetConfigId + " AND " + NOT_DELETED);
    }

    /** The links not deleted of Telnet configs to this identity. */
    public List<TelnetConfigIdentityDBModel> listItemsByIdentityId(long identityId) {
        return getItemList("identity_id=" + identityId + " AND " + NOT_DELETED);
    }
}
