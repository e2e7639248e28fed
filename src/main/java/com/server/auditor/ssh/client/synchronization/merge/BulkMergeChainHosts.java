/*
 * Merges host chains from a bulk sync answer into the local chain table. The base class decrypts
 * each chain and then calls mergeDefaultTime, on the first sync and on later ones alike, because
 * mergeFirstTime only forwards there. deleteItems then removes chains by their server id. The
 * remote ids of the SSH config and of each host become local ids through lookups, so the configs
 * and hosts must already be stored before their chains are merged.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;

/**
 * Host chains from the server: the SSH config by its local id and the hosts of the chain as local
 * ids ("id id ... "); hosts not here are left out of the chain.
 */
public class BulkMergeChainHosts extends BulkDataMergeService<ChainHostFullData> {
    private final ChainHostsDBAdapter chainHostsDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final HostsDBAdapter hostsDBAdapter;

    public BulkMergeChainHosts(Encryptor encryptor, Encryptor teamEncryptor, ChainHostsDBAdapter chainHostsDBAdapter,
                               SshConfigDBAdapter sshConfigDBAdapter, HostsDBAdapter hostsDBAdapter) {
        super(encryptor, teamEncryptor);
        this.chainHostsDBAdapter = chainHostsDBAdapter;
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.hostsDBAdapter = hostsDBAdapter;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // The delete list is iterated directly, so the DeleteSet must carry a non-null chainHosts
        // list.
        for (Long id : deleteSet.chainHosts) {
            chainHostsDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(ChainHostFullData chainHost) {
        mergeDefaultTime(chainHost);
    }

    @Override
    public void mergeDefaultTime(ChainHostFullData chainHost) {
        if (chainHost == null) return;

        Long sshConfigId = localId(sshConfigDBAdapter, chainHost.getSshConfigId());
        // A chain whose SSH config is not stored locally is skipped whole. Nothing is saved for
        // it, and an existing local row keeps its old values.
        if (sshConfigId == null) return;
        StringBuilder hostIds = new StringBuilder();
        if (chainHost.getHostIds() != null) {
            // Each host found adds its local id and then a space, in server order. For example,
            // remote ids 7, 9 and 12, where 9 is not stored and 7 and 12 map to 3 and 5, give "3 5
            // " with the trailing space included. Null ids are passed over.
            for (Long remoteId : chainHost.getHostIds()) {
                HostDBModel host = remoteId == null ? null : hostsDBAdapter.getItemByRemoteId(remoteId);
                if (host != null) {
                    hostIds.append(host.getIdInDatabase()).append(' ');
                }
            }
        }
        ChainHostsDBModel model = new ChainHostsDBModel(sshConfigId, hostIds.toString());
        save(chainHostsDBAdapter, chainHost.getLocalId(), chainHost.getId(), chainHost.getUpdatedAt(),
                chainHost.getShared(), model);
    }
}
