/*
 * Merges multi-keys from a bulk sync answer into the local multi-key table. Unlike the other
 * kinds, a multi-key is read only from its content. mergeDefaultTime parses the name and user name
 * from the JSON and saves the row as synced, and both merge kinds take that path. deleteItems
 * removes multi-keys by their server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.multikey.MultiKeyContent;

/** Multi-keys from the server: name and user name, from their v5 content. */
public class BulkMergeMultiKeys extends BulkDataMergeService<MultiKeyFullData> {
    private final MultiKeyDBAdapter multiKeyDBAdapter;
    private final Gson jsonConverter;

    public BulkMergeMultiKeys(Encryptor encryptor, Encryptor teamEncryptor, MultiKeyDBAdapter multiKeyDBAdapter, Gson gson) {
        super(encryptor, teamEncryptor);
        this.multiKeyDBAdapter = multiKeyDBAdapter;
        this.jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long id : deleteSet.multiKeys) {
            multiKeyDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(MultiKeyFullData multiKey) {
        mergeDefaultTime(multiKey);
    }

    @Override
    public void mergeDefaultTime(MultiKeyFullData multiKey) {
        // An item without content has no plain fields to fall back on, so it is skipped and
        // nothing is written for it.
        if (multiKey == null || multiKey.getContent() == null) return;

        MultiKeyContent content = jsonConverter.fromJson(multiKey.getContent(), MultiKeyContent.class);
        // save sets the server id and update time passed here again, with the same values.
        MultiKeyDBModel model = new MultiKeyDBModel(content.getName(), content.getUsername(), multiKey.getId(),
                multiKey.getUpdatedAt(), 0);
        model.setContent(multiKey.getContent());
        save(multiKeyDBAdapter, multiKey.getLocalId(), multiKey.getId(), multiKey.getUpdatedAt(), multiKey.getShared(), model);
    }
}
