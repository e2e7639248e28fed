package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.Comparator;
import java.util.List;

/**
 * The connection history: the connections of this device (last_connection) and those of the other
 * devices fetched from the server (last_connection_cache). A fetched entry is deleted as the
 * history screen's delete dialog does it: it moves to last_connection marked deleted, so that the
 * next history sync sends its id.
 */
public class HistoryApiAdapter extends ApiAdapterAbstract<LastConnectionDbModel> {

    private final LastConnectionCacheDBAdapter cacheDbAdapter;

    public HistoryApiAdapter(LastConnectionCacheDBAdapter cacheDbAdapter, LastConnectionDBAdapter dbAdapter) {
        super(dbAdapter);
        this.cacheDbAdapter = cacheDbAdapter;
    }

    @Override
    public List<LastConnectionDbModel> getItemListWhichNotDeleted() {
        List<LastConnectionDbModel> items = super.getItemListWhichNotDeleted();
        items.addAll(cacheDbAdapter.getItemListWhichNotDeleted());
        // the newest first ("yyyy-MM-dd HH:mm:ss" dates), as quick connect's recent connections read them
        items.sort(Comparator.comparing(LastConnectionDbModel::getCreatedAt, Comparator.nullsLast(Comparator.reverseOrder())));
        return items;
    }

    @Override
    public void deleteAllItems() {
        super.deleteAllItems();
        for (LastConnectionDbModel cached : cacheDbAdapter.getItemListWhichNotDeleted()) {
            cached.setStatus(SyncableModel.STATUS_DELETED);
            dbAdapter.add(cached);
            cacheDbAdapter.removeItemByRemoteId(cached.getIdOnServer());
        }
    }
}
