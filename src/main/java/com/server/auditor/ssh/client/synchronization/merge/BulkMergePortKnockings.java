/*
 * Applies port knocking records from a bulk sync to the local database. Deletions are removed by
 * remote id through the port knocking adapter. Each merged record, whether first-time or not,
 * becomes a model that is handed to the inherited save with its local id, remote id, update time
 * and shared flag. When a record carries a JSON content string, its label and knocking sequence
 * are read from that string with Gson and replace the record's plain fields.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.portknocking.PortKnockingContent;

/** Port knocking sequences from the server: title and sequence (v5 content where there is one) and the host by its local id. */
public class BulkMergePortKnockings extends BulkDataMergeService<PortKnockingFullData> {
    private final PortKnockingDBAdapter portKnockingDBAdapter;
    private final HostsDBAdapter hostsDBAdapter;
    private final Gson jsonConverter;

    public BulkMergePortKnockings(Encryptor encryptor, Encryptor teamEncryptor, PortKnockingDBAdapter portKnockingDBAdapter,
                                  HostsDBAdapter hostsDBAdapter, Gson gson) {
        super(encryptor, teamEncryptor);
        this.portKnockingDBAdapter = portKnockingDBAdapter;
        this.hostsDBAdapter = hostsDBAdapter;
        this.jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each remote id listed in the delete set's port knockings is removed one by one.
        for (Long id : deleteSet.portKnockings) {
            portKnockingDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(PortKnockingFullData knocking) {
        // A first-time merge takes the same path as a later one, so both store a record the same
        // way.
        mergeDefaultTime(knocking);
    }

    @Override
    public void mergeDefaultTime(PortKnockingFullData knocking) {
        // A null record is skipped before anything is read or written.
        if (knocking == null) return;

        String title = knocking.getLabel();
        String expression = knocking.getKnocking();
        if (knocking.getContent() != null) {
            PortKnockingContent content = jsonConverter.fromJson(knocking.getContent(), PortKnockingContent.class);
            title = content.getLabel();
            expression = content.getKnocking();
        }
        // The server's host reference is turned into a local host id through the hosts adapter
        // before the model is built.
        PortKnockingDBModel model = new PortKnockingDBModel(title, expression, localId(hostsDBAdapter, knocking.getHost()));
        // The raw content string is kept on the model as received, next to the title and sequence
        // decoded from it.
        model.setContent(knocking.getContent());
        save(portKnockingDBAdapter, knocking.getLocalId(), knocking.getId(), knocking.getUpdatedAt(), knocking.getShared(), model);
    }
}
