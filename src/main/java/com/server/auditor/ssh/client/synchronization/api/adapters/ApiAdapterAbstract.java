package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

/**
 * Writes the screens' changes to one table so that the next sync sends them: a new or edited row is
 * marked changed; a deleted row the server knows is marked deleted (the next bulk request carries its
 * id in the delete set), one the server never had is removed at once.
 */
public abstract class ApiAdapterAbstract<T extends SyncableModel> {

    protected final DbAdapterAbstract<T> dbAdapter;

    public ApiAdapterAbstract(DbAdapterAbstract<T> dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    /** Adds the row; returns its local id. */
    public long postItem(T item) {
        item.setStatus(SyncableModel.STATUS_UPDATED);
        long id = dbAdapter.add(item);
        item.setIdInDatabase(id);
        return id;
    }

    /** Saves the row's changes; returns the number of rows edited. */
    public int putItem(T item) {
        item.setStatus(SyncableModel.STATUS_UPDATED);
        return dbAdapter.editByLocalId(item.getIdInDatabase(), item);
    }

    public void deleteItem(T item) {
        if (item.getIdOnServer() > 0) {
            item.setStatus(SyncableModel.STATUS_DELETED);
            dbAdapter.editByLocalId(item.getIdInDatabase(), item);
        } else {
            dbAdapter.removeItemByLocalId(item.getIdInDatabase());
        }
    }

    public void deleteItemByLocalId(long id) {
        T item = dbAdapter.getItemByLocalId(id);
        if (item != null) {
            deleteItem(item);
        }
    }

    public void deleteAllItems() {
        for (T item : dbAdapter.getItemListWhichNotDeleted()) {
            deleteItem(item);
        }
    }

    public List<T> getItemListWhichNotDeleted() {
        return dbAdapter.getItemListWhichNotDeleted();
    }
}
