/*
 * Turns a multi-key row into its single bulk entry form. Name and username go in as content JSON
 * patched over the stored content, plus the local id, server id, update time and shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.multikey.MultiKeyContent;

/** A multi-key in a bulk request: it has only the content form (v5), whatever the schema. */
public final class MultiKeyBulkCreator implements BulkApiAdapter.BulkItemCreator<MultiKeyBulk, MultiKeyDBModel> {

    private final ContentPatcher<MultiKeyContent> contentPatcher;

    public MultiKeyBulkCreator(AppSettings termiusStorage, ContentPatcher<MultiKeyContent> contentPatcher) {
        this.contentPatcher = contentPatcher;
    }

    /**
     * This class implements BulkItemCreator directly, so there is no V3/V5 choice; every call
     * builds the content form.
     */
    @Override
    public MultiKeyBulk createItem(MultiKeyDBModel dbModel) {
        MultiKeyContent multiKeyContent = new MultiKeyContent(dbModel.getName(), dbModel.getUsername());
        // The server id goes in as stored, without the prepareIdOnServer step that the
        // BaseBulkApiCreator subclasses apply.
        return new MultiKeyBulk(contentPatcher.createPatchedJsonString(multiKeyContent, dbModel.getContent()),
                dbModel.getIdInDatabase(), dbModel.getIdOnServer(), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
