/*
 * Connects DbAdapterAbstract to the proxy table: the name comes from Table.PROXY and each cursor
 * row becomes a ProxyDBModel, with every query left to the base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.Table;

public class ProxyDBAdapter extends DbAdapterAbstract<ProxyDBModel> {

    public ProxyDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public ProxyDBModel createItemFromCursor(Cursor cursor) {
        return new ProxyDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.PROXY;
    }
}
