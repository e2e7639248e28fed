/*
 * Builds the bulk item for one ssh key in two formats. createV3 copies label, passphrase, private
 * key and public key into their own fields of SshKeyBulkV3. createV5 gathers the same four values
 * into an SshKeyContent and sends them as one JSON string, built by the ContentPatcher together
 * with the content already stored on the key. Both carry the local id, the id on the server after
 * prepareIdOnServer, the change time and the shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.key.SshKeyContent;

public final class SshKeyBulkCreator extends BaseBulkApiCreator<SshKeyBulk, SshKeyBulkV3, SshKeyBulkV5, SshKeyDBModel> {

    private final ContentPatcher<SshKeyContent> contentPatcher;

    public SshKeyBulkCreator(AppSettings termiusStorage, ContentPatcher<SshKeyContent> contentPatcher) {
        super(termiusStorage);
        this.contentPatcher = contentPatcher;
    }

    @Override
    public SshKeyBulkV3 createV3(SshKeyDBModel dbModel) {
        return new SshKeyBulkV3(dbModel.getLabel(), dbModel.getPassphrase(), dbModel.getPrivateKey(),
                dbModel.getPublicKey(), dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public SshKeyBulkV5 createV5(SshKeyDBModel dbModel) {
        SshKeyContent sshKeyContent = new SshKeyContent(dbModel.getLabel(), dbModel.getPassphrase(),
                dbModel.getPrivateKey(), dbModel.getPublicKey());
        // The key's stored content goes in as the second argument, next to the freshly built
        // SshKeyContent, so the JSON string is made from both and not from the four fields alone.
        return new SshKeyBulkV5(contentPatcher.createPatchedJsonString(sshKeyContent, dbModel.getContent()),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
