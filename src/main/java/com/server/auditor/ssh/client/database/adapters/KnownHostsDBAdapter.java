package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

import java.util.List;

public class KnownHostsDBAdapter extends DbAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public KnownHostsDBModel createItemFromCursor(Cursor cursor) {
        return new KnownHostsDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.KNOWN_HOSTS;
    }

    public List<KnownHostsDBModel> getAllItems() {
        return getItemList(null);
    }
}
