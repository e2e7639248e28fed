/*
 * Turns a local identity row into a bulk request entry. createV3 sends username, title, password
 * and visibility as plain fields; createV5 packs them into content JSON over the stored content
 * with ContentPatcher. Both reference the identity's SSH key via prepareReference under the
 * "sshkeycrypt_set" set name. Both add the local id, the server id via prepareIdOnServer, the
 * update time and the shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.identity.IdentityContent;

/** An identity in a bulk request: its SSH key by reference. */
public final class IdentityBulkCreator extends BaseBulkApiCreator<IdentityBulk, IdentityBulkV3, IdentityBulkV5, IdentityDBModel> {

    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final ContentPatcher<IdentityContent> contentPatcher;

    public IdentityBulkCreator(SshKeyDBAdapter sshKeyDBAdapter, AppSettings termiusStorage,
                               ContentPatcher<IdentityContent> contentPatcher) {
        super(termiusStorage);
        this.sshKeyDBAdapter = sshKeyDBAdapter;
        this.contentPatcher = contentPatcher;
    }

    @Override
    public IdentityBulkV3 createV3(IdentityDBModel dbModel) {
        // This constructor takes username before title.
        return new IdentityBulkV3(dbModel.getUsername(), dbModel.getTitle(), dbModel.getPassword(), dbModel.isVisible(),
                prepareReference(sshKeyDBAdapter, dbModel.getSshKeyId(), "sshkeycrypt_set"),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public IdentityBulkV5 createV5(IdentityDBModel dbModel) {
        // IdentityContent takes title before username, the reverse of the V3 constructor, so the
        // two argument lists cannot be copied between call sites.
        IdentityContent identityContent = new IdentityContent(dbModel.getTitle(), dbModel.getUsername(),
                dbModel.getPassword(), dbModel.isVisible());
        // The SSH key reference stays outside the content, next to the ids, just as in V3.
        return new IdentityBulkV5(contentPatcher.createPatchedJsonString(identityContent, dbModel.getContent()),
                prepareReference(sshKeyDBAdapter, dbModel.getSshKeyId(), "sshkeycrypt_set"),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
