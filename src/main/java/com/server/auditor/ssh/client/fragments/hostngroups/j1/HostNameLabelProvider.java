/*
 * Labels a host by its host address alone, ignoring alias and user.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.j1;

import com.server.auditor.ssh.client.models.Host;

@SuppressWarnings("WeakerAccess")
public class HostNameLabelProvider implements LabelProvider<Host> {
    @Override
    public String getLabel(Host host) {
        return host.getHost();
    }
}
