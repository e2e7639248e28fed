/*
 * Binds DbAdapterAbstract to the local config table: getTable names Table.LOCAL.CONFIG and
 * createItemFromCursor turns the cursor's current row into a LocalConfigDBModel, leaving all
 * querying to the base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.Table;

public class LocalConfigDBAdapter extends DbAdapterAbstract<LocalConfigDBModel> {

    public LocalConfigDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public LocalConfigDBModel createItemFromCursor(Cursor cursor) {
        return new LocalConfigDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.LOCAL.CONFIG;
    }
}
