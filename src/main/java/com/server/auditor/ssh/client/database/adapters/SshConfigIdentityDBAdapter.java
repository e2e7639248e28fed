/*
 * Reads the rows that link an SSH config to an identity from either side: by config id for a
 * single link, or by identity id for all links. Both queries leave out deleted rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.Table;

import java.util.List;

public class SshConfigIdentityDBAdapter extends DbAdapterAbstract<SshConfigIdentityDBModel> {

    public SshConfigIdentityDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public SshConfigIdentityDBModel createItemFromCursor(Cursor cursor) {
        return new SshConfigIdentityDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.SSH_CONFIG_IDENTITY;
    }

    /**
     * Reads a single link, so a config is handled here as having at most one identity; the long id
     * goes into the filter as plain digits.
     */
    public SshConfigIdentityDBModel findItemBySshConfigId(long sshConfigId) {
        return getFirst("ssh_config_id=" + sshConfigId + " AND " + NOT_DELETED);
    }

    /** The links not deleted of SSH configs to this identity. */
    public List<SshConfigIdentityDBModel> listItemsByIdentityId(long identityId) {
        return getItemList("identity_id=" + identityId + " AND " + NOT_DELETED);
    }
}
