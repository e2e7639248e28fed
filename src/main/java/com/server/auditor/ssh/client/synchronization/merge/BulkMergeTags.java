/*
 * Merges tag records from the server into local TagDBModel rows and removes tags the server lists
 * as deleted. Both merge entry points run mergeDefaultTime. It takes the label from the decoded
 * content JSON when present, or from the record otherwise, fills in server id, update time and
 * shared flag, and writes through the tag adapter by local id or by remote id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.tag.TagContent;

public class BulkMergeTags extends BulkDataMergeService<TagFullData> {
    private TagDBAdapter mTagDBAdapter;
    private Gson jsonConverter;

    public BulkMergeTags(Encryptor encryptor, Encryptor oldEncryptor, TagDBAdapter tagDBAdapter, Gson gson) {
        super(encryptor, oldEncryptor);
        mTagDBAdapter = tagDBAdapter;
        jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Ids in tags are server ids, so each removal goes by remote id.
        for (Long id : deleteSet.tags) {
            mTagDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(TagFullData tagFullData) {
            mergeDefaultTime(tagFullData);
    }


    @Override
    public void mergeDefaultTime(TagFullData tagFullData) {
        if (tagFullData == null) return;

        TagDBModel model;
        String content = tagFullData.content;
        // Only this branch stores the raw content on the model and sets the update flag.
        if (content != null) {
            TagContent tagContent = jsonConverter.fromJson(content, TagContent.class);
            model = new TagDBModel(tagContent.getLabel());
            model.setContent(content);
            model.setNeedUpdateContent(true);
        } else {
            model = new TagDBModel(tagFullData.getLabel());
        }
        // A null shared flag is stored as false.
        model.setShared(tagFullData.getShared() != null && tagFullData.getShared());
        model.setIdOnServer(tagFullData.getId());
        model.setUpdatedAtTime(tagFullData.getUpdatedAt());
        model.setStatus(0);

        // With no local id the tag is matched by server id. Otherwise the local id is set on the
        // model and narrowed to int for editByLocalId.
        if (tagFullData.getLocalId() == null) {
            mTagDBAdapter.editByRemoteId(tagFullData.getId(), model);
        } else {
            model.setIdInDatabase(tagFullData.getLocalId());
            mTagDBAdapter.editByLocalId(tagFullData.getLocalId().intValue(), model);
        }
    }
}
