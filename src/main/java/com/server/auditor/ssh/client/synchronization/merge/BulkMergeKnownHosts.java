/*
 * Merges known host entries from a bulk sync answer into the local known hosts table. On the first
 * sync and on later ones alike, each decrypted entry takes its host name and public key from the
 * parsed content or from the plain fields, and it is saved as synced. deleteItems removes entries
 * by their server id. No other item is looked up, so entries do not depend on anything merged
 * before them.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.knownhost.KnownHostContent;

/** Known hosts from the server: host name and public key (v5 content where there is one). */
public class BulkMergeKnownHosts extends BulkDataMergeService<KnownHostFullData> {
    private final KnownHostsDBAdapter knownHostsDBAdapter;
    private final Gson jsonConverter;

    public BulkMergeKnownHosts(Encryptor encryptor, Encryptor teamEncryptor, KnownHostsDBAdapter knownHostsDBAdapter, Gson gson) {
        super(encryptor, teamEncryptor);
        this.knownHostsDBAdapter = knownHostsDBAdapter;
        this.jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long id : deleteSet.knownHosts) {
            knownHostsDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(KnownHostFullData knownHost) {
        mergeDefaultTime(knownHost);
    }

    @Override
    public void mergeDefaultTime(KnownHostFullData knownHost) {
        // A null item, which decrypt returns for a null list entry, is skipped.
        if (knownHost == null) return;

        String host = knownHost.getHostname();
        String publicKey = knownHost.getPublicKey();
        // When content is present, both values come from it, even those that are null.
        if (knownHost.getContent() != null) {
            KnownHostContent content = jsonConverter.fromJson(knownHost.getContent(), KnownHostContent.class);
            host = content.getHostname();
            publicKey = content.getPublicKey();
        }
        KnownHostsDBModel model = new KnownHostsDBModel(host, publicKey);
        // The raw content JSON is stored with the row.
        if (knownHost.getContent() != null) {
            model.setContent(knownHost.getContent());
        }
        save(knownHostsDBAdapter, knownHost.getLocalId(), knownHost.getId(), knownHost.getUpdatedAt(), knownHost.getShared(), model);
    }
}
