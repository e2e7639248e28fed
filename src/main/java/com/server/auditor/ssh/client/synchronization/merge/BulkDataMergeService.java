package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import java.util.List;

/**
 * Writes one kind of the vault's items, as the server sent them in a bulk answer, into the local
 * database: each item is decrypted first (a shared item with the team key, the others with the
 * personal key), then merged (the first sync of the device adds, later ones edit by id), then the
 * items the server deleted are removed.
 */
public abstract class BulkDataMergeService<T extends Shareable> {

    private final Encryptor encryptor;
    private final Encryptor teamEncryptor;

    protected BulkDataMergeService(Encryptor encryptor, Encryptor teamEncryptor) {
        this.encryptor = encryptor;
        this.teamEncryptor = teamEncryptor;
    }

    public abstract void deleteItems(DeleteSet deleteSet);

    public abstract void mergeFirstTime(T item);

    public abstract void mergeDefaultTime(T item);

    public void merge(List<T> items, DeleteSet deleteSet, SyncIntentService.MergeType mergeType) {
        if (items != null) {
            for (T item : items) {
                T plain = decrypt(item);
                if (mergeType == SyncIntentService.MergeType.FirstMerge) {
                    mergeFirstTime(plain);
                } else {
                    mergeDefaultTime(plain);
                }
            }
        }
        if (deleteSet != null) {
            deleteItems(deleteSet);
        }
    }

    /**
     * Writes a merged row: over the local row the server names (local id), else over the row with
     * its id on the server, else as a new row. The row is synced (status 0).
     */
    protected static <M extends SyncableModel> void save(DbAdapterAbstract<M> adapter, Long localId, int remoteId,
                                                       String updatedAt, Boolean shared, M model) {
        model.setIdOnServer(remoteId);
        model.setUpdatedAtTime(updatedAt);
        model.setShared(shared != null && shared);
        model.setStatus(0);
        if (localId == null) {
            adapter.editByRemoteId(remoteId, model);
        } else {
            model.setIdInDatabase(localId);
            adapter.editByLocalId(localId, model);
        }
    }

    /** The local id of the row with this id on the server, or null where the reference is empty or unknown. */
    protected static Long localId(DbAdapterAbstract<?> adapter, WithRecourseId remote) {
        if (remote == null) {
            return null;
        }
        SyncableModel model = adapter.getItemByRemoteId(remote.getId());
        return model == null ? null : model.getIdInDatabase();
    }

    @SuppressWarnings("unchecked")
    private T decrypt(T item) {
        if (item == null) {
            return null;
        }
        boolean shared = item.getShared() != null && item.getShared();
        Encryptor itemEncryptor = shared ? teamEncryptor : encryptor;
        return itemEncryptor == null ? item : itemEncryptor.decrypt(item, (Class<T>) item.getClass());
    }
}
