/*
 * Lists the services a ServiceDiscovery reports while the fragment is started. The list opens
 * empty, onStart begins discovery and adds each found service as a row, and onStop ends it. A pick
 * reaches the listener set through SelectListFragment.
 */
package com.server.auditor.ssh.client.selector;

import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.discovery.nsd.DiscoveryListenerBase;
import com.server.auditor.ssh.client.discovery.nsd.ServiceDiscovery;
import com.server.auditor.ssh.client.ui.suggestions.item.DiscoveredHost;
import com.server.auditor.ssh.client.ui.suggestions.item.HostItem;

import java.util.ArrayList;
import java.util.List;

// The hosts that announce SSH or Telnet on the local network (Bonjour / DNS-SD), found while the list is shown.
public class BonjourFragment extends SelectListFragment<DiscoveredHost> {

    private ServiceDiscovery discovery;

    @Override
    protected CharSequence getItemTitle(DiscoveredHost host) {
        return host.getTitle();
    }

    @Override
    protected List<DiscoveredHost> loadItems() {
        // Starts empty, so every row comes from the discovery callback through addItem.
        return new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new ServiceDiscovery is made on each start. onStop stops the one made here, so it
        // relies on onStart having run first.
        discovery = new ServiceDiscovery(requireContext());
        discovery.startDiscovery(new DiscoveryListenerBase() {
            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                // Discovery callbacks may arrive off the main thread. Posting to the view runs
                // addItem, which changes the adapter, on the UI thread. Without a view, the found
                // service is dropped.
                if (getView() != null) {
                    getView().post(() -> addItem(new HostItem(serviceInfo, R.string.local_hosts)));
                }
            }

            // The remaining callbacks do nothing: lost services stay in the list, and failures
            // show nothing.
            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }
        });
    }

    @Override
    public void onStop() {
        discovery.stopDiscovery();
        super.onStop();
    }
}
