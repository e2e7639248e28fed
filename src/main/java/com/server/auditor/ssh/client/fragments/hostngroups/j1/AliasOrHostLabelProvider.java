/*
 * Labels a host by its alias, or by its host address when the alias is null or empty, since
 * TextUtils.isEmpty accepts both.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.j1;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

@SuppressWarnings("WeakerAccess")
public class AliasOrHostLabelProvider implements LabelProvider<Host> {
    @Override
    public String getLabel(Host host) {
        String alias = host.getAlias();
        return TextUtils.isEmpty(alias) ? host.getHost() : alias;
    }
}
