package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/** The connections made on this device (the history), in the table last_connection. */
public class LastConnectionDBAdapter extends DbAdapterAbstract<LastConnectionDbModel> {

    public LastConnectionDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public LastConnectionDbModel createItemFromCursor(Cursor cursor) {
        return new LastConnectionDbModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.LAST_CONNECTION;
    }

    /** Every row, the deleted ones too. */
    public List<LastConnectionDbModel> getFullItemsList() {
        return getItemList(null);
    }

    /** The server ids of the rows deleted here, whose deletion the server has still to get. */
    public List<Long> getDeletedRemoteId() {
        List<Long> ids = new ArrayList<>();
        for (LastConnectionDbModel model : getItemList("status=" + SyncableModel.STATUS_DELETED)) {
            ids.add(model.getIdOnServer());
        }
        return ids;
    }
}
