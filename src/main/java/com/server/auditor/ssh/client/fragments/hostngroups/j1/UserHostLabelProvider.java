package com.server.auditor.ssh.client.fragments.hostngroups.j1;

import com.server.auditor.ssh.client.models.Host;

@SuppressWarnings("WeakerAccess")
public class UserHostLabelProvider implements LabelProvider<Host> {
    @Override
    public String getLabel(Host host) {
        // Calls isEmpty directly, so getAlias must not return null.
        if (!host.getAlias().isEmpty()) {
            return host.getAlias();
        }

        String user = host.getSafeSshProperties().getUser();
        String hostname = host.getHost();

        if (user != null) {
            return user + "@" + hostname;
        }

        return hostname;
    }
}
