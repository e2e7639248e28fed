/*
 * Turns links between Telnet configs and identities from the server's bulk sync into local link
 * rows, and removes links the server reports deleted. The first and later merges both go through
 * mergeDefaultTime. It resolves the Telnet config and the identity to local ids with localId, then
 * passes a model of the two to the base class's save along with the record's ids, update time and
 * shared flag. When either lookup yields null the link is skipped, so configs and identities need
 * merging first.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityFullData;

/** The links of Telnet configs to identities from the server, by the local ids of both; a link to an item not here is left out. */
public class BulkMergeTelnetConfigIdentities extends BulkDataMergeService<TelnetConfigIdentityFullData> {
    private final TelnetConfigIdentityDBAdapter linkDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;

    public BulkMergeTelnetConfigIdentities(Encryptor encryptor, Encryptor teamEncryptor, TelnetConfigIdentityDBAdapter linkDBAdapter,
                                           TelnetConfigDBAdapter telnetConfigDBAdapter, IdentityDBAdapter identityDBAdapter) {
        super(encryptor, teamEncryptor);
        this.linkDBAdapter = linkDBAdapter;
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Rows are found by the server's id, taken from the delete set's telnetConfigIdentities
        // list.
        for (Long id : deleteSet.telnetConfigIdentities) {
            linkDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(TelnetConfigIdentityFullData link) {
        mergeDefaultTime(link);
    }

    @Override
    public void mergeDefaultTime(TelnetConfigIdentityFullData link) {
        if (link == null) return;

        Long telnetConfigId = localId(telnetConfigDBAdapter, link.getTelnetConfigId());
        Long identityId = localId(identityDBAdapter, link.getIdentityId());
        // Returning here writes nothing, so an existing local row for this remote id stays as it
        // was.
        if (telnetConfigId == null || identityId == null) return;
        save(linkDBAdapter, link.getLocalId(), link.getId(), link.getUpdatedAt(), link.getShared(),
                new TelnetConfigIdentityDBModel(telnetConfigId, identityId));
    }
}
