/*
 * Reads SSH keys from the key table and adds a test for whether a non-deleted key already uses a
 * given label.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.Table;

public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public SshKeyDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public SshKeyDBModel createItemFromCursor(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.SSH.KEY;
    }

    /** Whether a key not deleted has this title. */
    public boolean isSshKeyExists(String label) {
        // True as soon as one matching row is found in the label column; the row itself is
        // discarded.
        return getFirstNotDeletedWith("label", label) != null;
    }
}
