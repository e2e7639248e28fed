package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;

public class ShortcutsTrainDBAdapter extends DbAdapterAbstract<ShortcutsTrainDBModel> {

    public ShortcutsTrainDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public ShortcutsTrainDBModel createItemFromCursor(Cursor cursor) {
        return new ShortcutsTrainDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.SHORTCUT_TRAINS;
    }

    /** The smallest order of the trains kept, 0 when there are none (a new train goes before it). */
    public double getMinOrder() {
        try (Cursor cursor = mContentResolver.query(getUri(), new String[]{"MIN(train_order)"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getDouble(0);
            }
        }
        return 0;
    }
}
