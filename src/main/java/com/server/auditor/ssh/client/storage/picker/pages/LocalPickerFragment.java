package com.server.auditor.ssh.client.storage.picker.pages;

import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostListFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

import java.util.Iterator;
import java.util.List;

/**
 * The "Local" page of the host picker (beside "Hosts", which leaves the local hosts out): the
 * local hosts of the open group; a click hands the host to the picker's listener.
 */
public class LocalPickerFragment extends HostGroupsBaseFragment {

    private HostListFragment.HostUpdateListener listener;

    public static LocalPickerFragment newInstance(HostListFragment.HostUpdateListener listener) {
        LocalPickerFragment fragment = new LocalPickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected List<Host> getHosts() {
        List<Host> hosts = super.getHosts();
        for (Iterator<Host> iterator = hosts.iterator(); iterator.hasNext(); ) {
            if (!iterator.next().getType().equals(ConnectionType.local)) {
                iterator.remove();
            }
        }
        return hosts;
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        ListItem item = items.get(position);
        if (item instanceof HostListItem) {
            if (listener != null) {
                listener.onHostUpdated(((HostListItem) item).getHost());
            }
        } else if (item instanceof GroupItem) {
            openGroup(((GroupItem) item).getGroup().getIdInDatabase());
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener checkedChangeListener) {
        return false;
    }
}
