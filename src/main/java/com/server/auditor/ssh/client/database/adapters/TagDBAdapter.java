package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.List;

public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    public TagDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public TagDBModel createItemFromCursor(Cursor cursor) {
        return new TagDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.TAG;
    }

    /** The tag not deleted with this title, or null. */
    public TagDBModel getDBItemByLabel(String label) {
        return getFirstNotDeletedWith("title", label);
    }

    /** The tags deleted locally whose deletion has not reached the server yet (they can be taken back). */
    public List<TagDBModel> getItemListDeleteFailed() {
        return getItemList("status=" + SyncableModel.STATUS_DELETED);
    }
}
