/*
 * Merges identities from a bulk sync answer into the local identity table. mergeFirstTime forwards
 * to mergeDefaultTime. That method takes the title, user name, password and visibility from the
 * parsed content or from the plain fields, maps the SSH key reference to its local id and saves
 * the row as synced. deleteItems removes identities by their server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.identity.IdentityContent;

/** Identities from the server: title, user name, password, visibility (v5 content where there is one) and the SSH key by its local id. */
public class BulkMergeIdentities extends BulkDataMergeService<IdentityFullData> {
    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final Gson jsonConverter;

    public BulkMergeIdentities(Encryptor encryptor, Encryptor teamEncryptor, SshKeyDBAdapter sshKeyDBAdapter,
                               IdentityDBAdapter identityDBAdapter, Gson gson) {
        super(encryptor, teamEncryptor);
        this.sshKeyDBAdapter = sshKeyDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
        this.jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long id : deleteSet.identities) {
            identityDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(IdentityFullData identity) {
        mergeDefaultTime(identity);
    }

    @Override
    public void mergeDefaultTime(IdentityFullData identity) {
        if (identity == null) return;

        String title = identity.getLabel();
        String username = identity.getUsername();
        String password = identity.getPassword();
        boolean visible = identity.isVisible();
        // When content is present, it replaces all four values at once.
        if (identity.getContent() != null) {
            IdentityContent content = jsonConverter.fromJson(identity.getContent(), IdentityContent.class);
            title = content.getLabel();
            username = content.getUsername();
            password = content.getPassword();
            // The content's visibility is a nullable Boolean and null counts as hidden, so content
            // without it gives false even if the plain flag was true.
            visible = content.getVisible() != null && content.getVisible();
        }
        // The SSH key must already be stored locally; otherwise localId returns null and the
        // identity is saved with no key.
        IdentityDBModel model = new IdentityDBModel(username, password, title,
                localId(sshKeyDBAdapter, identity.getSshKeyId()), visible);
        // The raw content JSON is kept on the row too.
        if (identity.getContent() != null) {
            model.setContent(identity.getContent());
        }
        save(identityDBAdapter, identity.getLocalId(), identity.getId(), identity.getUpdatedAt(), identity.getShared(), model);
    }
}
