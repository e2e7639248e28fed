/*
 * Orders hosts by alias, ignoring case, and uses getHost in place of any alias that is null or
 * empty.
 */
package com.server.auditor.ssh.client.adapters.common.comparators;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class ByNameComparator implements Comparator<Host> {
    @Override // java.util.Comparator
    public int compare(Host host, Host host2) {
        String alias = host.getAlias();
        String alias2 = host2.getAlias();
        if (TextUtils.isEmpty(alias)) {
            alias = host.getHost();
        }
        if (TextUtils.isEmpty(alias2)) {
            alias2 = host2.getHost();
        }
        // Example: alias "" with host "alpha" against alias "Beta" gives a negative result, so the
        // first host sorts first.
        return alias.compareToIgnoreCase(alias2);
    }
}
