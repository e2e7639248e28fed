/*
 * Turns a known-host row (host name and public key) into a bulk request entry, either as plain V3
 * fields or as V5 content JSON patched over the stored content. It carries no references, only the
 * server id, local id, update time and shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.knownhost.KnownHostContent;

public final class KnownHostBulkCreator extends BaseBulkApiCreator<KnownHostBulk, KnownHostBulkV3, KnownHostBulkV5, KnownHostsDBModel> {

    private final ContentPatcher<KnownHostContent> contentPatcher;

    public KnownHostBulkCreator(AppSettings termiusStorage, ContentPatcher<KnownHostContent> contentPatcher) {
        super(termiusStorage);
        this.contentPatcher = contentPatcher;
    }

    @Override
    public KnownHostBulkV3 createV3(KnownHostsDBModel dbModel) {
        // Unlike the group and host creators, the server id comes before the local id here.
        return new KnownHostBulkV3(dbModel.getHost(), dbModel.getPublicKey(),
                prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getIdInDatabase(),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public KnownHostBulkV5 createV5(KnownHostsDBModel dbModel) {
        // Only host and public key go into the content; other stored fields survive the
        // ContentPatcher overlay.
        KnownHostContent knownHostContent = new KnownHostContent(dbModel.getHost(), dbModel.getPublicKey());
        return new KnownHostBulkV5(contentPatcher.createPatchedJsonString(knownHostContent, dbModel.getContent()),
                prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getIdInDatabase(),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
