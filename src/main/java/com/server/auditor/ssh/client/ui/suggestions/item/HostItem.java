/*
 * Turns a network service found through Android's NsdServiceInfo into a new Host and shows it as a
 * DiscoveredHost suggestion. A service whose type contains _telnet._tcp becomes a telnet host;
 * every other type becomes ssh.
 */
package com.server.auditor.ssh.client.ui.suggestions.item;

import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class HostItem extends DiscoveredHost {

    public HostItem(NsdServiceInfo nsd, int textResId) {
        super(toHost(nsd), textResId);
    }

    private static Host toHost(NsdServiceInfo nsd) {
        String connectionString = resolveAddress(nsd);
        Integer port = resolvePort(nsd);

        // Telnet uses the service's port as reported, while ssh uses the value from resolvePort,
        // which may be null.
        ConnectionRemoteProperties properties = nsd.getServiceType().contains("_telnet._tcp")
                ? new TelnetProperties(null, null, null, null, nsd.getPort(), null)
                : new SshProperties(port, null, null, null, null, false, null);

        Host host = new Host(connectionString);
        host.setAlias(nsd.getServiceName());
        host.setConfig(nsd.getServiceType().contains("_telnet._tcp") ? ConnectionType.telnet : ConnectionType.ssh, properties);
        return host;
    }

    private static String resolveAddress(NsdServiceInfo nsd) {
        if (nsd.getHost() == null) {
            // A service with no resolved host address uses its service name as the host string
            // instead.
            return nsd.getServiceName();
        }
        return nsd.getHost().getHostAddress();
    }

    private static Integer resolvePort(NsdServiceInfo nsd) {
        Integer port = nsd.getPort();
        if (nsd.getServiceType().contains("_workstation._tcp")) {
            // For services whose type contains _workstation._tcp the port is cleared to null,
            // leaving the ssh properties without a port.
            port = null;
        }
        return port;
    }

    @Override
    public CharSequence getSubtitle(String[] tokens, boolean showAlias) {
        // Always takes the filtering branch of DiscoveredHost.getSubtitle, so outside the recent
        // connections section the subtitle follows matchType even when no query is active.
        return super.getSubtitle(tokens, true);
    }
}
