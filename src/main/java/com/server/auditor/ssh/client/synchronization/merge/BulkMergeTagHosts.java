/*
 * Merges tag-to-host links from the server into local TagHostDBModel rows and removes links the
 * server lists as deleted. A link names its host and tag by server id, and both are looked up
 * through the ServiceLocator adapters to get their local ids. If either one is missing locally the
 * link is dropped without any write, so hosts and tags must be merged before their links. The
 * resulting model is written through the ServiceLocator tag-host adapter, by local id when known
 * and by remote id otherwise.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;

public class BulkMergeTagHosts extends BulkDataMergeService<TagHostFullData> {
    private TagHostDBAdapter mTagHostDBAdapter;

    public BulkMergeTagHosts(Encryptor encryptor, Encryptor oldEncryptor, TagHostDBAdapter tagHostDBAdapter) {
        super(encryptor, oldEncryptor);
        mTagHostDBAdapter = tagHostDBAdapter;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each id in tagHosts is a server id, so links are removed by remote id.
        for (Long id : deleteSet.tagHosts) {
            mTagHostDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(TagHostFullData tagHostFullData) {
        mergeDefaultTime(tagHostFullData);
    }

    @Override
    public void mergeDefaultTime(TagHostFullData tagHostFullData) {
        if (tagHostFullData == null) return;

        // The host and tag references are server ids, not local database ids.
        int hostRemoteId = tagHostFullData.getHostId();
        int tagRemoteId = tagHostFullData.getTagId();

        HostDBModel hostDBModel = (HostDBModel) ServiceLocator.getInstance().getHostsDb().getItemByRemoteId(hostRemoteId);
        TagDBModel tagDBModel = (TagDBModel) ServiceLocator.getInstance().getTagDb().getItemByRemoteId(tagRemoteId);
        // Stops here with no write when either side of the link has not been merged locally.
        if (hostDBModel == null || tagDBModel == null) return;

        // The constructor takes the tag's local id first, then the host's local id, then the
        // link's server id and update time.
        SyncableModel model = new TagHostDBModel(tagDBModel.getIdInDatabase(),
                hostDBModel.getIdInDatabase(),
                tagHostFullData.getId(),
                tagHostFullData.getUpdatedAt(),
                0);
        // A null shared flag is stored as false.
        model.setShared(tagHostFullData.getShared() != null && tagHostFullData.getShared());

        DbAdapterAbstract adapter = ServiceLocator.getInstance().getTagHostDb();
        // With no local id the link is matched by server id. Otherwise the local id is set on the
        // model and narrowed to int for editByLocalId.
        if (tagHostFullData.getLocalId() == null) {
            adapter.editByRemoteId(tagHostFullData.getId(), model);
        } else {
            model.setIdInDatabase(tagHostFullData.getLocalId());
            adapter.editByLocalId(tagHostFullData.getLocalId().intValue(), model);
        }
    }
}
