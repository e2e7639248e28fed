/*
 * Merges hosts from a bulk sync answer into the local host table. Both merge kinds run
 * mergeDefaultTime. It takes the display fields from the parsed content or from the plain fields,
 * and it reads the existing local row to carry over values the server data does not hold. It then
 * maps the config and group references to local ids and saves the row as synced. deleteItems
 * removes hosts by their server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.host.HostContent;

/**
 * Hosts from the server: title, address, OS and interaction date (from the v5 content where there
 * is one), the SSH/Telnet configs and the group by their local ids. A host the server keeps for
 * this device's local terminal keeps its local config.
 */
public class BulkMergeHosts extends BulkDataMergeService<HostFullData> {
    private final HostsDBAdapter hostsDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final GroupDBAdapter groupDBAdapter;
    private final Gson jsonConverter;

    public BulkMergeHosts(Encryptor encryptor, Encryptor teamEncryptor, HostsDBAdapter hostsDBAdapter,
                          SshConfigDBAdapter sshConfigDBAdapter, TelnetConfigDBAdapter telnetConfigDBAdapter,
                          GroupDBAdapter groupDBAdapter, Gson gson) {
        super(encryptor, teamEncryptor);
        this.hostsDBAdapter = hostsDBAdapter;
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.groupDBAdapter = groupDBAdapter;
        this.jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long id : deleteSet.hosts) {
            hostsDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(HostFullData host) {
        mergeDefaultTime(host);
    }

    @Override
    public void mergeDefaultTime(HostFullData host) {
        if (host == null) return;

        String title = host.getLabel();
        String address = host.getAddress();
        String osName = host.getOsName();
        String interactionDate = host.getInteractionDate();
        // With content, all four fields come from it, even where a content field is null, so plain
        // values are never mixed in.
        if (host.getContent() != null) {
            HostContent content = jsonConverter.fromJson(host.getContent(), HostContent.class);
            title = content.getLabel();
            address = content.getAddress();
            osName = content.getOsName();
            interactionDate = content.getInteractionDate();
        }
        Long localConfigId = null;
        // The existing row is looked up the same way save writes it: by local id when the server
        // sends one, else by server id. A host that is new to this device finds nothing.
        HostDBModel existing = host.getLocalId() != null ? hostsDBAdapter.getItemByLocalId(host.getLocalId())
                : hostsDBAdapter.getItemByRemoteId(host.getId());
        if (existing != null) {
            localConfigId = existing.getLocalConfigId();
        }
        // The local config id and the backspace type come only from the existing row. A new host
        // gets null for both, and a known host keeps its own values across syncs.
        HostDBModel model = new HostDBModel(title, osName, address,
                localId(sshConfigDBAdapter, host.getSshConfig()),
                localId(telnetConfigDBAdapter, host.getTelnetConfig()),
                localConfigId,
                localId(groupDBAdapter, host.getGroup()),
                existing != null ? existing.getBackspaceType() : null,
                interactionDate);
        // The raw content JSON is stored beside the parsed fields.
        if (host.getContent() != null) {
            model.setContent(host.getContent());
        }
        save(hostsDBAdapter, host.getLocalId(), host.getId(), host.getUpdatedAt(), host.getShared(), model);
    }
}
