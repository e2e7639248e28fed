/*
 * Merges groups from a bulk sync answer into the local group table. Both merge kinds go through
 * mergeDefaultTime. It picks the title, turns the parent group and the SSH and Telnet config
 * references into local ids, saves the row as synced and, for a shared group, records that data
 * was shared. deleteItems removes groups by their server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.repositories.WasDataSharedRepository;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.group.GroupContent;

/**
 * Groups from the server: title (from the v5 content where there is one), parent group and the
 * SSH/Telnet configs by their local ids. The parents come first (the list is reordered before). A
 * shared group marks that the user's data was shared.
 */
public class BulkMergeGroups extends BulkDataMergeService<GroupFullData> {
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final GroupDBAdapter groupDBAdapter;
    private final Gson jsonConverter;
    private final WasDataSharedRepository wasDataSharedRepository;

    public BulkMergeGroups(Encryptor encryptor, Encryptor teamEncryptor, SshConfigDBAdapter sshConfigDBAdapter,
                           TelnetConfigDBAdapter telnetConfigDBAdapter, GroupDBAdapter groupDBAdapter, Gson gson,
                           WasDataSharedRepository wasDataSharedRepository) {
        super(encryptor, teamEncryptor);
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.groupDBAdapter = groupDBAdapter;
        this.jsonConverter = gson;
        this.wasDataSharedRepository = wasDataSharedRepository;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long id : deleteSet.groups) {
            groupDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(GroupFullData group) {
        mergeDefaultTime(group);
    }

    @Override
    public void mergeDefaultTime(GroupFullData group) {
        if (group == null) return;

        String title = group.getLabel();
        // Where the decrypted item has JSON content, its label replaces the plain label field;
        // without content, the plain label is used as is.
        if (group.getContent() != null) {
            title = jsonConverter.fromJson(group.getContent(), GroupContent.class).getLabel();
        }
        // A reference that is null or not yet stored locally becomes a null id, so a group merged
        // before its parent is saved without a parent.
        GroupDBModel model = new GroupDBModel(title,
                localId(groupDBAdapter, group.getParentGroupId()),
                localId(sshConfigDBAdapter, group.getSshConfigId()),
                localId(telnetConfigDBAdapter, group.getTelnetConfigId()));
        // The raw content JSON is kept on the row as well as the parsed title.
        if (group.getContent() != null) {
            model.setContent(group.getContent());
        }
        save(groupDBAdapter, group.getLocalId(), group.getId(), group.getUpdatedAt(), group.getShared(), model);
        // isShared is read after save because save sets it from the server's flag, with null
        // counted as false. Only a shared group triggers the repository call.
        if (model.isShared()) {
            wasDataSharedRepository.markDataWasSharedRunBlocking();
        }
    }
}
