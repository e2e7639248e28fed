/*
 * Turns a local host row into a bulk request entry. The V3 shape sends plain fields; the V5 shape
 * sends title, address, OS name and interaction date as content JSON. Both shapes reference the
 * host's SSH config, Telnet config and group through prepareReference, each with the matching DB
 * adapter and server set name. Both add the local id, the server id via prepareIdOnServer, the
 * update time and the shared flag. ContentPatcher keeps any fields of the stored content that
 * HostContent does not write.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.host.HostContent;

/** A host in a bulk request: its configs and group by reference (HostBulk's order: ssh, telnet, group). */
public final class HostBulkCreator extends BaseBulkApiCreator<HostBulk, HostBulkV3, HostBulkV5, HostDBModel> {

    /**
     * This fixed backspace value is sent in every V3 entry; the V5 content does not carry it.
     */
    private static final String DEFAULT_BACKSPACE = "default";

    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final GroupDBAdapter groupDBAdapter;
    private final ContentPatcher<HostContent> contentPatcher;

    public HostBulkCreator(SshConfigDBAdapter sshConfigDBAdapter, TelnetConfigDBAdapter telnetConfigDBAdapter,
                           GroupDBAdapter groupDBAdapter, AppSettings termiusStorage,
                           ContentPatcher<HostContent> contentPatcher) {
        super(termiusStorage);
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.groupDBAdapter = groupDBAdapter;
        this.contentPatcher = contentPatcher;
    }

    @Override
    public HostBulkV3 createV3(HostDBModel dbModel) {
        // Title, address and OS name go in as stored, nulls included, unlike the V5 path.
        return new HostBulkV3(dbModel.getTitle(), dbModel.getAddress(), dbModel.getOsName(),
                dbModel.getInteractionDate(), DEFAULT_BACKSPACE,
                prepareReference(sshConfigDBAdapter, dbModel.getSshConfigId(), "sshconfig_set"),
                prepareReference(telnetConfigDBAdapter, dbModel.getTelnetConfigId(), "telnetconfig_set"),
                prepareReference(groupDBAdapter, dbModel.getGroupId(), "group_set"),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public HostBulkV5 createV5(HostDBModel dbModel) {
        // Text fields are made non-null first, so a host with a null OS name gets "" in its
        // content.
        HostContent hostContent = new HostContent(nonNull(dbModel.getTitle()), nonNull(dbModel.getAddress()),
                nonNull(dbModel.getOsName()), dbModel.getInteractionDate());
        // The patch keeps other fields of the stored content. With null, empty or non-object
        // stored content, only the HostContent fields remain.
        return new HostBulkV5(contentPatcher.createPatchedJsonString(hostContent, dbModel.getContent()),
                prepareReference(sshConfigDBAdapter, dbModel.getSshConfigId(), "sshconfig_set"),
                prepareReference(telnetConfigDBAdapter, dbModel.getTelnetConfigId(), "telnetconfig_set"),
                prepareReference(groupDBAdapter, dbModel.getGroupId(), "group_set"),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
