/*
 * Lets DbAdapterAbstract work on the SSH config table, naming Table.SSH.CONFIG and reading each
 * cursor row into an SshRemoteConfigDBModel; all lookups and writes come from the base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.Table;

public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public SshRemoteConfigDBModel createItemFromCursor(Cursor cursor) {
        return new SshRemoteConfigDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.SSH.CONFIG;
    }
}
