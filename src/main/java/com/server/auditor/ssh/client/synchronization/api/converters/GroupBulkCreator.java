/*
 * Turns a local group row into a bulk request entry in one of two shapes. createV3 sends the title
 * as a plain field. createV5 packs it into content JSON, which ContentPatcher lays over the row's
 * stored content. Both shapes carry the same three references (SSH config, Telnet config, parent
 * group), each passed through prepareReference with its DB adapter and server set name. Both also
 * add the local id, the server id via prepareIdOnServer, the update time and the shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.group.GroupContent;

/** A group in a bulk request: its configs and parent group by reference. */
public final class GroupBulkCreator extends BaseBulkApiCreator<GroupBulk, GroupBulkV3, GroupBulkV5, GroupDBModel> {

    /**
     * Each of the three DB adapters is handed to prepareReference for one referenced kind.
     */
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final GroupDBAdapter groupDBAdapter;
    /**
     * Overlays the new GroupContent on the content JSON already stored with the group.
     */
    private final ContentPatcher<GroupContent> contentPatcher;

    public GroupBulkCreator(SshConfigDBAdapter sshConfigDBAdapter, TelnetConfigDBAdapter telnetConfigDBAdapter,
                            GroupDBAdapter groupDBAdapter, AppSettings termiusStorage,
                            ContentPatcher<GroupContent> contentPatcher) {
        super(termiusStorage);
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.groupDBAdapter = groupDBAdapter;
        this.contentPatcher = contentPatcher;
    }

    @Override
    public GroupBulkV3 createV3(GroupDBModel dbModel) {
        // References follow the constructor's order: SSH config, then Telnet config, then parent
        // group.
        return new GroupBulkV3(dbModel.getTitle(),
                prepareReference(sshConfigDBAdapter, dbModel.getSshConfigId(), "sshconfig_set"),
                prepareReference(telnetConfigDBAdapter, dbModel.getTelnetConfigId(), "telnetconfig_set"),
                prepareReference(groupDBAdapter, dbModel.getParentGroupId(), "group_set"),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public GroupBulkV5 createV5(GroupDBModel dbModel) {
        // If the stored content is {"a":1,"b":2} and GroupContent serializes to {"a":3}, the
        // result is {"a":3,"b":2}. Stored content that is null, empty, unparseable or not an
        // object yields only the new fields.
        String content = contentPatcher.createPatchedJsonString(new GroupContent(dbModel.getTitle(), 1), dbModel.getContent());
        return new GroupBulkV5(content,
                prepareReference(sshConfigDBAdapter, dbModel.getSshConfigId(), "sshconfig_set"),
                prepareReference(telnetConfigDBAdapter, dbModel.getTelnetConfigId(), "telnetconfig_set"),
                prepareReference(groupDBAdapter, dbModel.getParentGroupId(), "group_set"),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
