/*
 * Builds a single-selection host chooser on top of HostGroupsBaseFragment. Clicking a group row
 * opens that group. Clicking a host row clears the selection, applies the group's SSH defaults to
 * the host and passes it to the HostSelectionListener. Long clicks, touches and action-mode items
 * are turned off by returning false. Hosts come from setHosts when given, otherwise from the base
 * class, and local-connection hosts are removed in both cases. A listener must be set through
 * newInstance or setListener before any host click.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.j1;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.MessageCatalog;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class HostListFragment extends HostGroupsBaseFragment {

    public static HostListFragment newInstance(HostSelectionListener listener) {
        HostListFragment fragment = new HostListFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        if (getFabMenu() != null) {
            getFabMenu().hideMenuButton(false);
        }
    }

    public interface HostSelectionListener {
        void onHostSelected(Host host);
    }

    public interface BucketSelectionListener {
        void onBucketSelected(HostBucketWrapper bucket);
    }

    public interface HostUpdateListener {
        void onHostUpdated(Host host);
    }

    private HostSelectionListener listener;
    private List<Host> fixedHosts;

    @Override
    protected boolean isSingleSelection() {
        return true;
    }

    @Override
    public void onSelectionChanged(List<Integer> selectItems) {

    }

    @Override
    public void onItemClick(int pos, CheckedChangeListener listener) {
        ListItem item = items.get(pos);
        // Rows are sorted by view type from MessageCatalog. Rows that are neither a group nor a
        // host do nothing.
        if (item.getType() == MessageCatalog.Companion.getGroupViewType()) {
            GroupItem groupItem = (GroupItem) item;
            Long id = groupItem.getGroup().getIdInDatabase();
            openGroup(id);
        } else if (item.getType() == MessageCatalog.Companion.getHostViewType()) {
            // Clears the adapter's selection so no row stays checked after a host is picked.
            adapter.clearSelection();// clear selections
            HostListItem hostListItem = (HostListItem) item;
            // GroupSshConfigs.applyGroupSshDefaults runs on the host object before it is handed
            // over, so the listener gets that same object.
            GroupSshConfigs.applyGroupSshDefaults(hostListItem.getHost());
            this.listener.onHostSelected(hostListItem.getHost());
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        return false;
    }

    @Override
    public boolean onItemTouch(int position, Point touchPoint, CheckedChangeListener listener) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    // Skips the list and passes the host straight to the current listener; onItemClick's group
    // defaults step does not run here.
    public void selectHost(Host host) {
        listener.onHostSelected(host);
    }

    /** Lists these hosts instead of the open group's. */
    public void setHosts(List<Host> hosts) {
        fixedHosts = hosts;
    }

    @Override
    protected List<Host> getHosts() {
        // fixedHosts is copied so removing local hosts below leaves the caller's list unchanged.
        // For example, fixed hosts [A ssh, B local] show as [A].
        final List<Host> hosts = fixedHosts != null ? new ArrayList<>(fixedHosts) : super.getHosts();

        // Removal goes through the iterator because removing from the list directly while looping
        // over it would throw.
        for (Iterator<Host> iterator = hosts.iterator(); iterator.hasNext(); ) {
            Host host = iterator.next();
            if (host.getType().equals(ConnectionType.local)) {
                iterator.remove();
            }
        }

        return hosts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_host;
    }

    // Replaces any earlier listener, including one set by newInstance.
    public void setListener(HostSelectionListener listener) {
        this.listener = listener;
    }
}
