/*
 * Turns links between SSH configs and identities from the server's bulk sync into local link rows,
 * and removes links the server reports deleted. mergeDefaultTime, also used for the first merge,
 * maps both remote ids to local ids through localId. It saves a model built from them through the
 * base class's save, and these records carry no content to parse. A link is skipped when either
 * side has no local id, so configs and identities must be merged before their links.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityFullData;

/** The links of SSH configs to identities from the server, by the local ids of both; a link to an item not here is left out. */
public class BulkMergeSshConfigIdentities extends BulkDataMergeService<SshConfigIdentityFullData> {
    private final SshConfigIdentityDBAdapter linkDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;

    public BulkMergeSshConfigIdentities(Encryptor encryptor, Encryptor teamEncryptor, SshConfigIdentityDBAdapter linkDBAdapter,
                                        SshConfigDBAdapter sshConfigDBAdapter, IdentityDBAdapter identityDBAdapter) {
        super(encryptor, teamEncryptor);
        this.linkDBAdapter = linkDBAdapter;
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Matching is by remote id, taken from the delete set's sshConfigIdentities list.
        for (Long id : deleteSet.sshConfigIdentities) {
            linkDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(SshConfigIdentityFullData link) {
        mergeDefaultTime(link);
    }

    @Override
    public void mergeDefaultTime(SshConfigIdentityFullData link) {
        if (link == null) return;

        Long sshConfigId = localId(sshConfigDBAdapter, link.getSshConfigId());
        Long identityId = localId(identityDBAdapter, link.getIdentityId());
        // A skipped link leaves any existing local row for that remote id as it was, since nothing
        // is written.
        if (sshConfigId == null || identityId == null) return;
        save(linkDBAdapter, link.getLocalId(), link.getId(), link.getUpdatedAt(), link.getShared(),
                new SshConfigIdentityDBModel(sshConfigId, identityId));
    }
}
