/*
 * Starts one DNS-SD discovery per requested service type and routes every callback to a single
 * listener supplied by the caller. discoverServices first stops whatever is running, then gives
 * each type a new forwarding listener and records it. stopDiscovery walks that record to stop each
 * discovery and then empties it. The running list is the only record of what was started.
 */
package com.server.auditor.ssh.client.discovery.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs network service discovery for several service types at once with one listener; NsdManager
 * takes a listener for one discovery only, so each type gets its own that hands on to it.
 */
class NsdServiceHelper {

    private final NsdManager nsdManager;
    /**
     * Holds each forwarding listener passed to NsdManager since the last stop;
     * stopServiceDiscovery identifies a discovery by its listener object.
     */
    private final List<NsdManager.DiscoveryListener> running = new ArrayList<>();

    NsdServiceHelper(Context context) {
        nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
    }

    void discoverServices(NsdManager.DiscoveryListener listener, List<String> serviceTypes) {
        // Stopping first makes a second call replace the earlier discoveries instead of adding to
        // them. With no manager the list stays empty, so this loop never touches the null manager.
        stopDiscovery();
        // Without the NSD system service nothing starts, and the listener gets no callbacks at
        // all.
        if (nsdManager == null) {
            return;
        }
        for (String serviceType : serviceTypes) {
            NsdManager.DiscoveryListener perType = new ForwardingListener(listener);
            running.add(perType);
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, perType);
        }
    }

    void stopDiscovery() {
        for (NsdManager.DiscoveryListener listener : running) {
            try {
                nsdManager.stopServiceDiscovery(listener);
            } catch (IllegalArgumentException ignored) {
                // the discovery of this type never started or has stopped already
            }
        }
        // The list is cleared even when some stops threw, so the next discovery starts from an
        // empty list.
        running.clear();
    }

    /**
     * Passes each callback on unchanged, so the shared target can tell the types apart by the
     * serviceType or service info it receives.
     */
    private static final class ForwardingListener implements NsdManager.DiscoveryListener {
        private final NsdManager.DiscoveryListener target;

        ForwardingListener(NsdManager.DiscoveryListener target) {
            this.target = target;
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            target.onStartDiscoveryFailed(serviceType, errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            target.onStopDiscoveryFailed(serviceType, errorCode);
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            target.onDiscoveryStarted(serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            target.onDiscoveryStopped(serviceType);
        }

        @Override
        public void onServiceFound(android.net.nsd.NsdServiceInfo serviceInfo) {
            target.onServiceFound(serviceInfo);
        }

        @Override
        public void onServiceLost(android.net.nsd.NsdServiceInfo serviceInfo) {
            target.onServiceLost(serviceInfo);
        }
    }
}
