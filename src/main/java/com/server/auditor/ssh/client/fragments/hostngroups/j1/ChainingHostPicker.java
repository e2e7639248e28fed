/*
 * Lets the user choose a host inside a container that works as a toggle. A click shows a
 * HostListFragment there as a back-stack transaction, or pops it if one is already shown. Picking
 * a host pops the list and passes the host to the caller's listener. The constructor sets the list
 * to the PortForwarding picker type at the root group. inflateInto must be called before any of
 * this, because it adds the layout and the click handler. setHosts limits the list to the given
 * hosts.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.j1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class ChainingHostPicker {

    private HostListFragment.HostSelectionListener hostSelectedListener;
    private HostListFragment hostListFragment = new HostListFragment();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;

    public ChainingHostPicker(
        Context context,
        FragmentManager fragmentManager,
        int containerId,
        HostListFragment.HostSelectionListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.hostSelectedListener = listener;

        hostListFragment.setPickerType(HostGroupsBaseFragment.HostPickerType.PortForwarding);
        hostListFragment.openGroup(null);
        hostListFragment.setListener(this::onHostPicked);
    }

    /**
     * Checks the type of whatever fragment fills the container, so any HostListFragment there
     * counts, not only this picker's.
     */
    private boolean isHostsFragmentShown() {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        return fragment instanceof HostListFragment;
    }

    private void onContainerClick(View view) {
        if (isHostsFragmentShown()) {
            hideHostsFragment();
        } else {
            showHostsFragment();
        }
    }

    /**
     * The list is popped before the listener is told, so the listener's work follows the request
     * to close it.
     */
    private void onHostPicked(Host host) {
        hideHostsFragment();
        hostSelectedListener.onHostSelected(host);
    }

    private void showHostsFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The back-stack entry is what lets hideHostsFragment undo the replace with popBackStack
        // and bring back the earlier fragment.
        transaction.replace(containerId, hostListFragment).addToBackStack(null);
        transaction.commit();
    }

    /**
     * Returns true only when a HostListFragment is in the container. popBackStack is asynchronous,
     * so the fragment may still be attached when this returns.
     */
    private boolean hideHostsFragment() {
        if (isHostsFragmentShown()) {
            fragmentManager.popBackStack();
            return true;
        }

        return false;
    }

    public void inflateInto(ViewGroup container) {
        LayoutInflater.from(context).inflate(
            R.layout.chaining_host_picker, container);
        // Clicks anywhere on the container go to the show or hide toggle.
        container.setOnClickListener(this::onContainerClick);
    }

    public void setHosts(List<Host> hosts) {
        hostListFragment.setHosts(hosts);
    }
}
