package com.server.auditor.ssh.client.fragments.hostngroups;

import android.content.Context;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.listeners.ConnectionActionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.repositories.HostLoader;
import com.server.auditor.ssh.client.utils.groupasync.HostSyncBase;

/**
 * What the hosts screen hands to the main window: a picked host (the main window opens its
 * session), and, through {@link Listener}, the group left after groups were deleted.
 */
public abstract class HostGroupsCallbacks {

    /** Told which group to show (after groups were deleted, or null for the top level after a refresh). */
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
}
