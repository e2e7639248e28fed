package com.server.auditor.ssh.client.fragments.hostngroups;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.listeners.ConnectionActionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.repositories.HostLoader;
import com.server.auditor.ssh.client.utils.groupasync.HostManagerAsyncWrapperKt;
import com.server.auditor.ssh.client.utils.groupasync.HostSyncBase;
import com.server.auditor.ssh.client.utils.groupasync.SuccessCallback;

import java.util.List;

/**
 * What the hosts screen hands to the main window: a picked host (the main window opens its
 * session), the selection mode's host actions, and, through {@link Listener}, the group left
 * after groups were deleted.
 */
public abstract class HostGroupsCallbacks {

    /** Told which group to show (a tapped group, after groups were deleted, or null for the top level after a refresh). */
    public interface Listener {
        void onGroupSelected(Long groupId);
    }

    protected final Context context;
    protected final Listener groupListener;
    protected final HostSyncBase hostSync;
    protected final ConnectionActionListener connectionListener;
    protected final HostsDBAdapter hostsDb;
    protected final HostLoader hostLoader;

    public HostGroupsCallbacks(Context context, Listener groupListener, HostSyncBase hostSync,
                               ConnectionActionListener connectionListener, HostsDBAdapter hostsDb,
                               HostLoader hostLoader) {
        this.context = context;
        this.groupListener = groupListener;
        this.hostSync = hostSync;
        this.connectionListener = connectionListener;
        this.hostsDb = hostsDb;
        this.hostLoader = hostLoader;
    }

    /** A host of the list was picked. */
    public abstract void onHostSelected(long hostId, Host host);

    /** Deletes the hosts (with the settings and tags only they use), then syncs. */
    public void deleteHosts(List<Long> hostIds) {
        for (long hostId : hostIds) {
            hostSync.deleteHost(hostId);
        }
        ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    /** Opens the editor of a copy of the host (the main window picks the editor for its kind). */
    public void duplicateHost(Host host) {
        connectionListener.onChangeAndConnect(host);
    }

    /**
     * Moves the hosts into the group (null: the top level); hosts chained to them that must come
     * along into a shared group are moved on the group sharing screen, started from the fragment,
     * which moves the hosts again when it returns RESULT_OK.
     */
    public void moveHostsToGroup(Fragment fragment, Long[] hostIds, GroupDBModel group, SuccessCallback onMoved) {
        ServiceLocator locator = ServiceLocator.getInstance();
        HostManagerAsyncWrapperKt.moveToGroupAsync(hostSync, hostLoader, locator.getChainHostsDb(),
                locator.getTagDb(), locator.getTagHostDb(), hostIds, group, onMoved,
                chainedIds -> GroupSharingActivity.Companion.startMoveChains(fragment, group, hostIds, chainedIds),
                error -> Toast.makeText(context, R.string.saving_error_unknown_contact_us, Toast.LENGTH_LONG).show());
    }
}
