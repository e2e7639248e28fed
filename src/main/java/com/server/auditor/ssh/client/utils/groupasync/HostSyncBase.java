/*
 * Holds the host-side write logic shared by the sync managers: adding, updating and deleting host
 * records along with their SSH, telnet and local config rows, tag links and chain-host lists. All
 * writes go through API adapters taken from ServiceLocator. A shared host is only written or
 * deleted when AppSettings grants sharing permission. Changes to shared items go through a
 * GroupDraft when shared sync is enabled. The package-visible database adapters are used by
 * GroupSyncManager. addHost needs the syncServiceHelper that only the public constructor sets.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import android.text.TextUtils;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.exception.TextException;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;
import com.server.auditor.ssh.client.utils.ChainHostsCodec;
import com.server.auditor.ssh.client.utils.DateFormatter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HostSyncBase {

    /**
     * Adapters are fetched from ServiceLocator when the object is built and are package-visible so
     * subclasses in this package can query them.
     */
    HostsDBAdapter hostsDBAdapter = ServiceLocator.getInstance().getHostsDb();
    GroupDBAdapter groupDBAdapter = ServiceLocator.getInstance().getGroupDb();
    private final HostsApiAdapter hostsApiAdapter = ServiceLocator.getInstance().getHostsApi();
    TagHostDBAdapter tagHostDBAdapter = ServiceLocator.getInstance().getTagHostDb();
    private final TagHostApiAdapter tagHostApiAdapter = ServiceLocator.getInstance().getTagHostApi();
    /**
     * Stays null when only the no-argument constructor runs, as it does for a subclass that does
     * not call the public one. addHost dereferences it.
     */
    private SyncServiceHelper syncServiceHelper;
    private final GroupDraft groupUpdateNotifier = new GroupDraft();

    HostSyncBase() {
    }

    private boolean hasSharingPermission() {
        return AppSettings.getInstance().hasSharingPermission();
    }

    /**
     * Scans every non-deleted chain-host record and decodes its id string. Where the host id
     * appears, one occurrence is removed, the list is re-encoded, the status is set to 1, and the
     * record is written back under its SSH config id. The explicit Long makes the remove(Object)
     * overload certain, so ArrayList drops only the first matching element.
     */
    private void unlinkHostFromChains(long hostId) {
        List<ChainHostsDBModel> chainhosts = ServiceLocator.getInstance().getChainHostsDb().getItemListWhichNotDeleted();
        for (ChainHostsDBModel host : chainhosts) {
            ArrayList<Long> chainhostIds = ChainHostsCodec.idStringToIds(host.getChainigHosts());
            if (chainhostIds.contains(hostId)) {
                chainhostIds.remove(Long.valueOf(hostId));
                host.setChainigHosts(ChainHostsCodec.idsToString(chainhostIds));
                host.setStatus(1);
                ServiceLocator.getInstance().getChainHostsDb().editByConfigId(host.getSshConfigId(), host.toContentValues());
            }
        }
    }

    public HostSyncBase(SyncServiceHelper syncServiceHelper) {
        this();
        this.syncServiceHelper = syncServiceHelper;
    }

    public static String getHostDisplayName(Host host) {
        if (!TextUtils.isEmpty(host.getAlias())) {
            return host.getAlias();
        } else {
            String name = "";
            Integer port = 0;
            if (host.getType() == ConnectionType.ssh) {
                name = host.getSafeSshProperties().getUser();
                port = host.getSafeSshProperties().getPort();
            }
            if (TextUtils.isEmpty(name)) {
                return host.getHost();
            } else if (port == null || port == 0) {
                return String.format("%s@%s", name, host.getHost());
            } else {
                return String.format(Locale.ENGLISH, "%s@%s:%d", name, host.getHost(), port);
            }
        }
    }

    /**
     * Reports true without writing when a shared host lacks sharing permission, so callers carry
     * on as if the put succeeded. Otherwise it succeeds only when the adapter reports exactly one
     * row affected.
     */
    private boolean saveHostIfAllowed(HostDBModel hostDBModel) {
        if (hostDBModel.isShared() && !AppSettings.getInstance().hasSharingPermission()) {
            return true;
        }

        return hostsApiAdapter.putItem(hostDBModel) == 1;
    }

    /**
     * Uses the same sharing gate as saveHostIfAllowed, so tag links of a shared host are left
     * unchanged without permission.
     */
    private void updateHostTags(HostDBModel hostDBModel,
                                long hostId,
                                List<TagDBModel> tags) {
        if (hostDBModel.isShared() && !AppSettings.getInstance().hasSharingPermission()) {
            return;
        }
        TagHostHelper.saveTagHosts(hostId, tags);
    }

    /**
     * Stamps the interaction date, saves the three config rows, and only when an SSH config id
     * exists ties the chain to it and saves the chain. A group with a local id of 0 or less is
     * treated as unsaved and inserted first, so the host can reference its new id.
     */
    public int addHost(Host host, ChainingHost chainingHost, List<TagDBModel> tags) {
        host.setInteractionDate(DateFormatter.formatDate(new Date()));
        Long sshConfigId = SshConfigHelper.saveSshConfig(host.getSshProperties());
        Long localConfigId = LocalConfigHelper.saveLocalConfig(host.getLocalProperties());
        Long telnetId = TelnetPropertiesStore.saveTelnetProperties(host.getTelnetProperties());
        if (sshConfigId != null) {
            if (chainingHost != null) {
                chainingHost.setSshConfigId(sshConfigId);
                ChainHostsSync.saveChainHosts(chainingHost);
            }
        }

        Long groupId = null;
        if (host.getGroup() != null) {
            groupId = host.getGroup().getIdInDatabase();
            if (groupId <= 0L) {
                groupId = ServiceLocator.getInstance().getGroupDb().add(host.getGroup());
            }
        }
        HostDBModel hostDBModel = host.toDBModel(sshConfigId, telnetId, localConfigId, groupId,
                host.getRecentConnectionDate(), host.getInteractionDate());

        // Tags are linked with the id returned by the post. The long id is finally narrowed to int
        // for the return value.
        Long hostId = hostsApiAdapter.postItem(hostDBModel);
        TagHostHelper.saveTagHosts(hostId, tags);

        if (AppSettings.getInstance().isSharedSyncEnabled() && hasSharingPermission()) {
            GroupDBModel group = null;

            if (hostDBModel.getGroupId() != null) {
                group = (GroupDBModel) ServiceLocator.getInstance().getGroupDb().
                        getItemByLocalId(hostDBModel.getGroupId());
            }
            // A host in a group takes the group's shared flag. An ungrouped host uses its own
            // flag.
            boolean isGroupShared = group != null ? group.isShared() : hostDBModel.isShared();
            groupUpdateNotifier.notifyHostChanged(hostId, isGroupShared);
        }

        syncServiceHelper.startFullSync();

        // Local hosts start the full sync like any other host but record no host-created analytics
        // event.
        if (!host.getHostType().equals(HostType.local)) {
            boolean isSyncAvailable = AppSettings.getInstance().isSyncAvailable();
            boolean isSharingAvailable = AppSettings.getInstance().isSharingAvailable();
            boolean isTeamsAvailable = AppSettings.getInstance().isTeamsAvailable();

            boolean isSharedHost = host.isShared();

            AnalyticsTracker.getInstance().trackHostCreated(isSharedHost, isSyncAvailable, isSharingAvailable, isTeamsAvailable);
        }

        return hostId.intValue();
    }

    /**
     * A shared host is left entirely untouched when sharing permission is missing. Chain lists are
     * only cleaned when the host had an SSH config, since chains are keyed by SSH config. Tag
     * links are found by scanning every non-deleted tag-host row for a matching host id.
     */
    public void deleteHost(long id) {
        HostDBModel currentHostDBModel = hostsDBAdapter.getItemByLocalId(id);
        if (!currentHostDBModel.isShared() || hasSharingPermission()) {
            if (currentHostDBModel.getSshConfigId() != null) {
                SshConfigHelper.deleteSshConfig(currentHostDBModel.getSshConfigId());
                unlinkHostFromChains(id);
            }
            if (currentHostDBModel.getLocalConfigId() != null) {
                LocalConfigHelper.deleteLocalConfig(currentHostDBModel.getLocalConfigId());
            }
            if (currentHostDBModel.getTelnetConfigId() != null) {
                TelnetPropertiesStore.deleteTelnetConfig(currentHostDBModel.getTelnetConfigId());
            }

            // delete host_tags
            List<TagHostDBModel> tagHostDbList = tagHostDBAdapter.getItemListWhichNotDeleted();
            for (TagHostDBModel tagHostDBModel : tagHostDbList) {
                if (tagHostDBModel.getHostId() == id) {
                    tagHostApiAdapter.deleteItem(tagHostDBModel);
                }
            }
            // if host is shared - then notify service
            if (currentHostDBModel.isShared() && hasSharingPermission()) {
                groupUpdateNotifier.sendSharedUpdate(groupUpdateNotifier.buildSharedUpdate());
            }
            hostsApiAdapter.deleteItem(currentHostDBModel);
        }
    }

    /**
     * Gathers the host's tag links whose status is not 2 (for id 7 the filter reads "host_id=7 AND
     * status!=2") and resolves each to its tag. It then updates with a null chain, so the stored
     * chain list is left alone. The full sync uses ServiceLocator's helper, not the field, and
     * starts only on success.
     */
    public boolean updateHostWithTags(long id, Host host) throws TextException {

        List<TagHostDBModel> tagHostDBList = ServiceLocator.getInstance().getTagHostDb().getItemList(
                String.format("%s=%s AND %s!=%s",
                        "host_id", Long.valueOf(id),
                        "status", Integer.valueOf(2))
        );

        List<TagDBModel> tags = new ArrayList<>();
        for (TagHostDBModel tagHostDBModel : tagHostDBList) {

            TagDBModel tag = (TagDBModel) ServiceLocator.getInstance().getTagDb()
                    .getItemByLocalId(tagHostDBModel.getTagId());
            tags.add(tag);
        }
        boolean isUpdated = updateHost(id, host, null, tags);
        if (isUpdated) {
            ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
        }
        return isUpdated;
    }

    public boolean updateHost(long id, Host host, ChainingHost chainingHost, List<TagDBModel> tags)
            throws TextException {
        // isCurrentlyShared also requires sharing permission and feeds the notification.
        // isGroupSharedNow only checks the group and is passed to the config updates.
        boolean isCurrentlyShared = hasSharingPermission() &&
                host.getGroup() != null && host.getGroup().isShared();

        boolean isGroupSharedNow = host.getGroup() != null && host.getGroup().isShared();

        HostDBModel currentHostDBModel = hostsDBAdapter.getItemByLocalId(id);
        if (currentHostDBModel == null) {
            // The stored copy is required because the patch, the config ids and the shared flag
            // all come from it.
            throw new TextException("Old Host DB is not found");
        }

        host.setId(id);
        HostDBModel hostDBModel = host.patchHostDBModel(currentHostDBModel);
        hostDBModel.setInteractionDate(DateFormatter.formatDate(new Date()));
        // The shared flag is copied from the stored record, so an edit never changes whether the
        // host is shared.
        hostDBModel.setShared(currentHostDBModel.isShared());
        // A local host only has its local config reconciled, and a remote host only its SSH and
        // telnet configs, using the same four cases as group configs. Any other host type keeps
        // the config ids from the patch unchanged.
        if (host.getHostType() == HostType.local) {
            if (currentHostDBModel.hasLocalConfig()) {
                if (host.getLocalProperties() == null) {
                    LocalConfigHelper.deleteLocalConfig(currentHostDBModel.getLocalConfigId());
                    hostDBModel.setLocalConfigId(null);
                } else {
                    Long id_local_config = LocalConfigHelper.updateLocalConfig(currentHostDBModel.getLocalConfigId(), host.getLocalProperties());
                    hostDBModel.setLocalConfigId(id_local_config);
                }
            } else {
                Long id_local_config = null;
                if (host.getLocalProperties() != null) {
                    id_local_config = LocalConfigHelper.saveLocalConfig(host.getLocalProperties());
                }
                hostDBModel.setLocalConfigId(id_local_config);
            }

        } else if (host.getHostType() == HostType.remote) {
            if (currentHostDBModel.hasSshConfig()) {
                if (host.getSshProperties() == null) {
                    SshConfigHelper.deleteSshConfig(currentHostDBModel.getSshConfigId());
                    hostDBModel.setSshConfigId(null);
                } else {
                    // The chain is saved only when an SSH config remains, whether updated or newly
                    // created. When the SSH settings are removed, the chain record is not touched
                    // here.
                    Long ssh_id = SshConfigHelper.updateSshConfig(currentHostDBModel.getSshConfigId(), host.getSshProperties(), isGroupSharedNow);
                    if (chainingHost != null) {
                        chainingHost.setSshConfigId(ssh_id);
                        ChainHostsSync.saveChainHosts(chainingHost);
                    }
                    hostDBModel.setSshConfigId(ssh_id);
                }
            } else {
                Long ssh_id = null;
                if (host.getSshProperties() != null) {
                    ssh_id = SshConfigHelper.saveSshConfig(host.getSshProperties());
                    if (chainingHost != null) {
                        chainingHost.setSshConfigId(ssh_id);
                        ChainHostsSync.saveChainHosts(chainingHost);
                    }
                }
                hostDBModel.setSshConfigId(ssh_id);
            }

            if (currentHostDBModel.hasTelnetConfig()) {
                if (host.getTelnetProperties() == null) {
                    TelnetPropertiesStore.deleteTelnetConfig(currentHostDBModel.getTelnetConfigId());
                    hostDBModel.setTelnetConfigId(null);
                } else {
                    Long id_telnet_config = TelnetPropertiesStore.updateTelnetConfig(currentHostDBModel.getTelnetConfigId(), host.getTelnetProperties(), isGroupSharedNow);
                    hostDBModel.setTelnetConfigId(id_telnet_config);
                }
            } else {
                Long id_telnet_config = null;
                if (host.getTelnetProperties() != null) {
                    id_telnet_config = TelnetPropertiesStore.saveTelnetProperties(host.getTelnetProperties());
                }
                hostDBModel.setTelnetConfigId(id_telnet_config);
            }
        }

        // Open terminal sessions for this host take the new color scheme of each properties kind
        // that both the edit and the session have.
        List<ActiveConnection> listCon = SessionManager.getInstance().getActiveTerminalConnection();
        for (BaseConnection connection : listCon) {
            if (connection.getHostId() != null) {
                if (connection.getHostId().equals(id)) {
                    if (host.getSshProperties() != null && connection.getSshProperties() != null) {
                        connection.getSshProperties().setColorScheme(host.getSshProperties().getColorScheme());
                    }

                    if (host.getTelnetProperties() != null && connection.getTelnetProperties() != null) {
                        connection.getTelnetProperties().setColorScheme(host.getTelnetProperties().getColorScheme());
                    }

                    if (host.getLocalProperties() != null && connection.getLocalProperties() != null) {
                        connection.getLocalProperties().setColorScheme(host.getLocalProperties().getColorScheme());
                    }
                }
            }
        }

        // Tags and the shared notification follow only a put that reports success. A shared host
        // skipped for lack of permission also reports success, but updateHostTags skips it by the
        // same rule.
        boolean isHostPut = saveHostIfAllowed(hostDBModel);
        if (isHostPut) {
            updateHostTags(hostDBModel, id, tags);

            if (AppSettings.getInstance().isSharedSyncEnabled() && hasSharingPermission()) {
                groupUpdateNotifier.notifyHostChanged(hostDBModel.getIdInDatabase(), isCurrentlyShared);
            }
        }

        return isHostPut;
    }

    /**
     * chainingHost must be non-null. The seed set starts with oldGroupId, and the expansion
     * presumably uses it to decide what has already been covered. When skipShared is false nothing
     * is collected and an empty array is returned.
     */
    Long[] getHostIdsToSync(Long oldGroupId, Long newGroupId, ChainingHost chainingHost, boolean skipShared) {
        Set<Long> hostsIdsToSync = new HashSet<>();
        HashSet<Long> expandedHostIds = new HashSet<>();

        if (oldGroupId != null)
            expandedHostIds.add(oldGroupId);

        // Expands the chain into its full host list using the stored chain records. If the result
        // is null, no ids are collected.
        ChainingHost expandedChainingHost = HostManagerAsyncWrapperKt.expandChainingHost(
                expandedHostIds, chainingHost.getSshConfigId(), chainingHost.getHostList(),
                ServiceLocator.getInstance().getChainHostsDb());
        if (expandedChainingHost != null) {
            for (Host host: expandedChainingHost.getHostList()) {
                Long parentGroupId = null;
                if (host.getGroup() != null) {
                    // The host's group is walked up to its root, so the comparison below is
                    // against the root group id, for example root 5 against newGroupId 5.
                    parentGroupId = HostManagerAsyncWrapperKt.
                            getRootGroupId(host.getGroup().getIdInDatabase(), groupDBAdapter);
                }
                // only collected when the flag is set and the host is not a shared one of the new root group
                if (skipShared && (!host.isShared() || parentGroupId == null || !parentGroupId.equals(newGroupId))) {
                    hostsIdsToSync.add(host.getId());
                }
            }

        }
        // Collecting into a set means a host reached through several chains appears only once.
        return hostsIdsToSync.toArray(new Long[0]);
    }
}
