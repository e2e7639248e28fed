package com.server.auditor.ssh.client.database.adapters;

import com.server.auditor.ssh.client.database.Table;

import android.content.ContentResolver;

/**
 * The history entries of the other devices, as fetched from the server (table
 * last_connection_cache, laid out as last_connection).
 */
public class LastConnectionCacheDBAdapter extends LastConnectionDBAdapter {

    public LastConnectionCacheDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    protected String getTable() {
        return Table.LAST_CONNECTION_CACHE;
    }
}
