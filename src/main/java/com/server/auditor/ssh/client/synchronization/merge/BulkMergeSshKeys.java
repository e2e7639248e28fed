/*
 * Merges SSH key records from the server into local SshKeyDBModel rows and removes the keys the
 * server lists as deleted. Both merge methods build the model the same way. Label, passphrase,
 * private key and public key come from the decoded content JSON when present, otherwise from the
 * plain record fields, while created time and server id always come from the record. The
 * first-time merge passes the model to the injected adapter's add. The default merge edits through
 * the key adapter obtained from ServiceLocator, by local id when the record has one and by remote
 * id otherwise.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.key.SshKeyContent;

public class BulkMergeSshKeys extends BulkDataMergeService<SshKeyFullData> {
    private SshKeyDBAdapter mSshKeyDBAdapter;
    private Gson jsonConverter;

    public BulkMergeSshKeys(Encryptor encryptor, Encryptor oldEncryptor, SshKeyDBAdapter SshKeyDbAdapter, Gson gson) {
        super(encryptor, oldEncryptor);
        mSshKeyDBAdapter = SshKeyDbAdapter;
        jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Ids in sshKeys are server ids, so each removal goes by remote id.
        for (Long id : deleteSet.sshKeys) {
            mSshKeyDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(SshKeyFullData sshKeyFullData) {
        // A null record is skipped, so nothing is added.
        if (sshKeyFullData == null) {
            return;
        }

        SshKeyDBModel syncableModel;
        String content = sshKeyFullData.content;
        // The raw content string is kept on the model and flagged for update only in this branch;
        // the plain-field branch stores no content.
        if (content != null) {
            SshKeyContent sshKeyContent = jsonConverter.fromJson(content, SshKeyContent.class);
            syncableModel = new SshKeyDBModel(
                    sshKeyContent.getLabel(),
                    sshKeyContent.getPassphrase(),
                    sshKeyContent.getPrivateKey(),
                    sshKeyContent.getPublicKey(),
                    sshKeyFullData.getCreatedTime(),
                    sshKeyFullData.getId(),
                    0);
            syncableModel.setContent(content);
            syncableModel.setNeedUpdateContent(true);
        } else {
            syncableModel = new SshKeyDBModel(
                    sshKeyFullData.getLabel(),
                    sshKeyFullData.getPassphrase(),
                    sshKeyFullData.getPrivateKey(),
                    sshKeyFullData.getPublicKey(),
                    sshKeyFullData.getCreatedTime(),
                    sshKeyFullData.getId(),
                    0);
        }
        syncableModel.setUpdatedAtTime(sshKeyFullData.getUpdatedAt());
        // Uses add instead of an edit by id, so no existing row is looked up before the model is
        // handed over.
        mSshKeyDBAdapter.add(syncableModel);
    }

    @Override
    public void mergeDefaultTime(SshKeyFullData sshKeyFullData) {
        if (sshKeyFullData == null) {
            return;
        }

        SshKeyDBModel syncableModel;
        String content = sshKeyFullData.content;
        if (content != null) {
            SshKeyContent sshKeyContent = jsonConverter.fromJson(content, SshKeyContent.class);
            syncableModel = new SshKeyDBModel(
                    sshKeyContent.getLabel(),
                    sshKeyContent.getPassphrase(),
                    sshKeyContent.getPrivateKey(),
                    sshKeyContent.getPublicKey(),
                    sshKeyFullData.getCreatedTime(),
                    sshKeyFullData.getId(),
                    0);
            syncableModel.setContent(content);
            syncableModel.setNeedUpdateContent(true);
        } else {
            syncableModel = new SshKeyDBModel(
                    sshKeyFullData.getLabel(),
                    sshKeyFullData.getPassphrase(),
                    sshKeyFullData.getPrivateKey(),
                    sshKeyFullData.getPublicKey(),
                    sshKeyFullData.getCreatedTime(),
                    sshKeyFullData.getId(),
                    0);
        }
        // After either branch the model's content is set to the incoming string again, which is
        // null when the plain fields were used.
        syncableModel.setContent(content);
        syncableModel.setUpdatedAtTime(sshKeyFullData.getUpdatedAt());
        // This adapter comes from ServiceLocator, not from the mSshKeyDBAdapter field used by
        // deleteItems and mergeFirstTime.
        DbAdapterAbstract adapter = ServiceLocator.getInstance().getSshKeyDb();
        // With no local id the row is matched by server id. Otherwise the local id is set on the
        // model and narrowed to int for editByLocalId.
        if (sshKeyFullData.getLocalId() == null) {
            adapter.editByRemoteId(sshKeyFullData.getId(), syncableModel);
        } else {
            syncableModel.setIdInDatabase(sshKeyFullData.getLocalId());
            adapter.editByLocalId(sshKeyFullData.getLocalId().intValue(), syncableModel);
        }
    }
}
