/*
 * Starts network service discovery by passing the caller's listener and a fixed list of four
 * service types to a helper built from the context. Stopping goes through that same helper, so a
 * stop reaches the helper instance that started the scan.
 */
package com.server.auditor.ssh.client.discovery.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;

import java.util.ArrayList;
import java.util.List;

public class ServiceDiscovery {
    private final NsdServiceHelper helper;
    /**
     * Static and filled once at class load, so every instance scans the same types in the same
     * order.
     */
    private static final List<String> SERVICE_TYPES = new ArrayList<>();
    static {
        SERVICE_TYPES.add("_ssh._tcp");
        SERVICE_TYPES.add("_ipp._tcp");
        SERVICE_TYPES.add("_telnet._tcp");
        SERVICE_TYPES.add("_workstation._tcp");
    }

    public ServiceDiscovery(Context context) {
        helper = new NsdServiceHelper(context);
    }

    private void scanServiceTypes(NsdManager.DiscoveryListener listener) {
        helper.discoverServices(listener, SERVICE_TYPES);
    }

    public void stopDiscovery() {
        helper.stopDiscovery();
    }

    public void startDiscovery(NsdManager.DiscoveryListener listener) {
        scanServiceTypes(listener);
    }

}
