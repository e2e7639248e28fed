package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of one table that a bulk request must carry: the rows changed locally become bulk
 * items (through the local creator while the server does not know the row yet, else through the
 * remote creator), the rows deleted locally that the server knows become ids of the delete set.
 */
public class BulkApiAdapter<B, T extends SyncableModel> {

    public interface BulkItemCreator<B, T> {
        B createItem(T source);
    }

    protected final DbAdapterAbstract<T> dbAdapter;
    private final BulkItemCreator<B, T> localCreator;
    private final BulkItemCreator<B, T> remoteCreator;

    public BulkApiAdapter(DbAdapterAbstract<T> dbAdapter, BulkItemCreator<B, T> localCreator,
                          BulkItemCreator<B, T> remoteCreator) {
        this.dbAdapter = dbAdapter;
        this.localCreator = localCreator;
        this.remoteCreator = remoteCreator;
    }

    public List<B> getUpdatedItems() {
        List<B> items = new ArrayList<>();
        for (T model : dbAdapter.getItemList(String.format("%s=%s", "status", SyncableModel.STATUS_UPDATED))) {
            if (!isSynced(model)) {
                continue;
            }
            B item = model.getIdOnServer() > 0 ? remoteCreator.createItem(model) : localCreator.createItem(model);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public List<Long> getDeletedIds() {
        List<Long> ids = new ArrayList<>();
        for (T model : dbAdapter.getItemList(String.format("%s=%s", "status", SyncableModel.STATUS_DELETED))) {
            if (model.getIdOnServer() > 0 && isSynced(model)) {
                ids.add(model.getIdOnServer());
            }
        }
        return ids;
    }

    /** Whether the row belongs to the synced vault at all. */
    protected boolean isSynced(T model) {
        return true;
    }
}
