/*
 * Creates, updates and deletes host groups together with their SSH and telnet config rows, writing
 * through the group API adapter. It reuses the host deletion it inherits from HostSyncBase. When
 * shared sync is enabled and sharing is permitted, group changes are reported through a
 * GroupDraft, and analytics events are recorded for shares and deletions. Deleting walks the group
 * tree depth-first, then starts a full sync and tells the listener which group to select. Only the
 * public constructor supplies the listener and sync helper, and deleteGroups dereferences both.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsCallbacks;
import com.server.auditor.ssh.client.fragments.snippets.SnippetHostsFragment;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.List;

public class GroupSyncManager extends HostSyncBase {

    private Context context;
    /**
     * Group store used for reading stored copies and listing child groups. It is separate from the
     * inherited groupDBAdapter field, though both come from ServiceLocator.
     */
    private GroupDBAdapter groupDBAdapter2;
    private GroupApiAdapter groupApiAdapter;
    /**
     * Set only by the public constructor. deleteGroups calls it without a null check, whereas
     * notifyGroupDeleted checks for null first.
     */
    private HostGroupsCallbacks.Listener listener;
    private SyncServiceHelper syncServiceHelper2;
    private GroupDraft groupUpdateNotifier2;

    private GroupSyncManager(Context context) {
        this.context = context;
        groupDBAdapter2 = ServiceLocator.getInstance().getGroupDb();
        groupApiAdapter = ServiceLocator.getInstance().getGroupApi();
        groupUpdateNotifier2 = new GroupDraft();
    }

    private boolean hasSharingPermission() {
        return AppSettings.getInstance().hasSharingPermission();
    }

    /**
     * Deletes depth-first: first every host in the group, with each host also dropped from the
     * snippet screen's saved hosts, then every child group through recursion, then the group's SSH
     * and telnet configs, and the group record last, so a parent never goes before its contents.
     * Host deletion goes through the inherited deleteHost, which leaves a shared host untouched
     * when sharing permission is missing.
     */
    private void deleteGroupRecursively(GroupDBModel groupDBModel) {
        List<HostDBModel> hosts = hostsDBAdapter.getItemsListByGroupId(groupDBModel.getIdInDatabase());
        for (HostDBModel host : hosts) {
            SnippetHostsFragment.forgetSavedHost(host.getIdInDatabase());
            deleteHost(host.getIdInDatabase());
        }

        for (GroupDBModel group : groupDBAdapter2.getItemsListByGroupId(groupDBModel.getIdInDatabase())) {
            deleteGroupRecursively(group);
        }

        if (groupDBModel.getSshConfigId() != null) {
            SshConfigHelper.deleteSshConfig(groupDBModel.getSshConfigId());
        }

        if (groupDBModel.getTelnetConfigId() != null) {
            TelnetPropertiesStore.deleteTelnetConfig(groupDBModel.getTelnetConfigId());
        }
        groupApiAdapter.deleteItem(groupDBModel);
    }

    /**
     * A shared group is silently not written when the user lacks sharing permission. Every other
     * group is put through the API adapter.
     */
    private void putGroupIfAllowed(GroupDBModel groupDBModel) {
        if (groupDBModel.isShared() && !AppSettings.getInstance().hasSharingPermission()) {
            return;
        }
        groupApiAdapter.putItem(groupDBModel);
    }

    /**
     * Records a group-shared analytics event only when the group was not shared before, has no
     * parent group model (so it is a root group) and is shared now.
     */
    private void notifyIfSharedGroupRemoved(GroupDBModel newGroup, boolean isCurrentlyShared) {
        if (!isCurrentlyShared && newGroup.getParentGroupDBModel() == null && newGroup.isShared()) {
            AnalyticsTracker.getInstance().trackGroupShared();
        }
    }

    /**
     * The wasShared flag is passed through so the notifier can tell whether the group is in a
     * shared tree. Nothing is sent unless shared sync is enabled and sharing is permitted.
     */
    private void notifyGroupChange(GroupDBModel groupDBModel, boolean wasShared) {
        if (AppSettings.getInstance().isSharedSyncEnabled() && hasSharingPermission()) {
            groupUpdateNotifier2.notifyGroupChanged(groupDBModel, wasShared);
        }
    }

    /**
     * The shared state is computed before anything is saved. It is true only when shared sync and
     * permission are both on and either the parent group model is shared or there is no parent id
     * and the group itself is shared.
     */
    long saveGroup(GroupDBModel group) {
        boolean isCurrentlyShared = AppSettings.getInstance().isSharedSyncEnabled() &&
                hasSharingPermission() &&
                (group.getParentGroupDBModel() != null && group.getParentGroupDBModel().isShared() ||
                        group.getParentGroupId() == null && group.isShared());

        SshProperties sshConfigModel = group.getSshConfig();
        TelnetProperties telnetProperties = group.getTelnetConfig();

        // Config rows are saved first so that their ids can be stored on the group before it is
        // posted. A null config presumably gives a null id.
        Long sshConfigId = SshConfigHelper.saveSshConfig(sshConfigModel);
        Long telnetId = TelnetPropertiesStore.saveTelnetProperties(telnetProperties);

        group.setSshConfigId(sshConfigId);
        group.setTelnetConfigId(telnetId);

        long groupId = groupApiAdapter.postItem(group);
        // A returned id of 0 is treated as a failed insert, so neither the change notification nor
        // the share analytics fire for it.
        if (groupId != 0L) {
            notifyGroupChange(group, isCurrentlyShared);
            if (group.isShared()) {
                AnalyticsTracker.getInstance().trackGroupShared();
            }
        }

        return groupId;
    }

    /**
     * When the selection includes shared hosts, the same deletion runs only after the user
     * confirms in a dialog. Otherwise it runs at once. Both paths record analytics for each group,
     * delete each group recursively, start a full sync and reselect currentGroupId.
     */
    public void deleteGroups(final List<GroupDBModel> groups,
                             final Long currentGroupId,
                             boolean isContainsSharedHosts) {
        if (isContainsSharedHosts) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            AlertDialogFactory alertDialogFactory = new AlertDialogFactory(dialogBuilder);
            final DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button deletes. The negative button falls straight
                            // through to closing the dialog, so cancelling changes nothing.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    for (GroupDBModel group : groups) {
                                        AnalyticsTracker.getInstance().trackGroupDeleted(group.getIdOnServer(),
                                                group.isShared(),
                                                AppSettings.getInstance().isSyncAvailable(),
                                                AppSettings.getInstance().isSharingAvailable(),
                                                AppSettings.getInstance().isTeamsAvailable());
                                        deleteGroupRecursively(group);
                                    }
                                    syncServiceHelper2.startFullSync();
                                    listener.onGroupSelected(currentGroupId);
                                    break;
                            }
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    };
            AlertDialog alertDialog = alertDialogFactory.deleteGroupPrompt()
                    .setPositiveButton(R.string.ok, dialogClickListener)
                    .setNegativeButton(R.string.cancel, dialogClickListener)
                    .create();
            alertDialog.show();
        } else {
            for (GroupDBModel group : groups) {
                AnalyticsTracker.getInstance().trackGroupDeleted(group.getIdOnServer(),
                        group.isShared(),
                        AppSettings.getInstance().isSyncAvailable(),
                        AppSettings.getInstance().isSharingAvailable(),
                        AppSettings.getInstance().isTeamsAvailable());
                deleteGroupRecursively(group);
            }
            syncServiceHelper2.startFullSync();
            listener.onGroupSelected(currentGroupId);
        }
    }

    /**
     * Unlike deleteGroups, a missing listener is tolerated here. A full sync is still started.
     */
    public void notifyGroupDeleted(Long groupId) {
        if (listener != null) {
            listener.onGroupSelected(groupId);
        }
        syncServiceHelper2.startFullSync();
    }

    /**
     * Loads the stored copy by local id and copies its server id and updated-at time onto the
     * edited model, so the put updates the same server record instead of looking new.
     */
    Long updateGroup(GroupDBModel groupModel) {
        long copyId = groupModel.getIdInDatabase();
        final GroupDBModel originalGroup = groupDBAdapter2.getItemByLocalId(copyId);
        boolean isOriginallyShared = originalGroup.isShared();

        groupModel.setIdOnServer(originalGroup.getIdOnServer());
        groupModel.setUpdatedAtTime(originalGroup.getUpdatedAtTime());

        // isCurrentlyShared depends on settings and permission and is used for the notification.
        // isGroupSharedNow below only asks whether the parent group is shared, and it is passed to
        // the config updates.
        boolean isCurrentlyShared = AppSettings.getInstance().isSharedSyncEnabled() &&
                hasSharingPermission() &&
                (groupModel.getParentGroupDBModel() != null && groupModel.getParentGroupDBModel().isShared() ||
                        groupModel.getParentGroupDBModel() == null && groupModel.isShared());

        boolean isGroupSharedNow = groupModel.getParentGroupDBModel() != null &&
                groupModel.getParentGroupDBModel().isShared();

        // Each config goes through four cases. If the stored group had a config and the edit has
        // none, the row is deleted and the id cleared. If both have one, the row is updated in
        // place and the returned id kept. If only the edit has one, a new row is saved. If neither
        // has one, the id stays null. For example, removing SSH settings from a group with stored
        // config 12 deletes row 12 and stores a null SSH config id.
        Long originalSshConfigId = originalGroup.getSshConfigId();
        if (originalSshConfigId != null) {
            if (groupModel.getSshConfig() == null) {
                groupModel.setSshConfigId(null);
                SshConfigHelper.deleteSshConfig(originalGroup.getSshConfigId());
            } else {
                Long sshConfigId = SshConfigHelper.updateSshConfig(originalGroup.getSshConfigId(),
                        groupModel.getSshConfig(), isGroupSharedNow);
                groupModel.setSshConfigId(sshConfigId);
            }
        } else {
            Long savedSshConfigId = null;
            if (groupModel.getSshConfig() != null) {
                savedSshConfigId = SshConfigHelper.saveSshConfig(groupModel.getSshConfig());
            }
            groupModel.setSshConfigId(savedSshConfigId);
        }

        if (originalGroup.getTelnetConfigId() != null) {
            if (groupModel.getTelnetConfig() == null) {
                groupModel.setTelnetConfigId(null);
                TelnetPropertiesStore.deleteTelnetConfig(originalGroup.getTelnetConfigId());
            } else {
                Long telnetConfigId = TelnetPropertiesStore.updateTelnetConfig(originalGroup.getTelnetConfigId(),
                        groupModel.getTelnetConfig(), isGroupSharedNow);
                groupModel.setTelnetConfigId(telnetConfigId);
            }
        } else {
            Long savedTelnetConfigId = null;
            if (groupModel.getTelnetConfig() != null) {
                savedTelnetConfigId = TelnetPropertiesStore.saveTelnetProperties(groupModel.getTelnetConfig());
            }
            groupModel.setTelnetConfigId(savedTelnetConfigId);
        }

        // The put may be skipped for a shared group without permission, yet the notification and
        // the analytics check below still run.
        putGroupIfAllowed(groupModel);
        notifyGroupChange(groupModel, isCurrentlyShared);
        notifyIfSharedGroupRemoved(groupModel, isOriginallyShared);

        // Returns the local id the caller passed in on the model, not an id produced by the put.
        return groupModel.getIdInDatabase();
    }

    /**
     * The only constructor that sets the listener and sync helper. It delegates to the private
     * constructor for the adapters and the notifier.
     */
    public GroupSyncManager(Context context,
                            HostGroupsCallbacks.Listener listener,
                            SyncServiceHelper syncServiceHelper) {
        this(context);
        this.listener = listener;
        this.syncServiceHelper2 = syncServiceHelper;
    }

}
