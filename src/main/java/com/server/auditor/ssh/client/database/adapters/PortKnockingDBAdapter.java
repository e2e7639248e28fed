/*
 * Turns rows of the port_knockings table into PortKnockingDBModel objects, using the base adapter
 * built on the given ContentResolver. The variant with external references looks up the row's host
 * id among local hosts through the ServiceLocator.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

public class PortKnockingDBAdapter extends DbAdapterAbstract<PortKnockingDBModel> {

    public static final String TABLE = "port_knockings";

    public PortKnockingDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public PortKnockingDBModel createItemFromCursor(Cursor cursor) {
        return new PortKnockingDBModel(cursor);
    }

    @Override
    public PortKnockingDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        PortKnockingDBModel model = new PortKnockingDBModel(cursor);
        // A null host id skips the lookup, so the model is returned as read.
        if (model.getHostId() != null) {
            HostsDBAdapter hostDBAdapter = ServiceLocator.getInstance().getHostsDb();
            HostDBModel item = hostDBAdapter.getItemByLocalId(model.getHostId());
            // Replace the local host reference with the server-side id once the host is synced
            if (item != null && item.getIdOnServer() != -1) {
                // If the host is missing or has the server id -1, the local id is kept.
                model.setHostId(item.getIdOnServer());
            }
        }
        return model;
    }

    @Override
    protected String getTable() {
        // The base adapter uses this to pick its table.
        return TABLE;
    }

}
