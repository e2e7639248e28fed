/*
 * Orders hosts by interaction date in descending string order. Hosts with a null or empty date go
 * last, and ties between equal or missing dates are broken by ascending id.
 */
package com.server.auditor.ssh.client.adapters.common.comparators;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class ByDateComparator implements Comparator<Host> {
    @Override // java.util.Comparator
    public int compare(Host host, Host host2) {
        boolean isEmpty = TextUtils.isEmpty(host.getInteractionDate());
        boolean isEmpty2 = TextUtils.isEmpty(host2.getInteractionDate());
        // Example: undated hosts with ids 3 and 7 put 3 first. An undated host compared with a
        // dated one returns 1, so the undated host sorts after it.
        if (isEmpty && isEmpty2) {
            return Long.valueOf(host.getId()).compareTo(Long.valueOf(host2.getId()));
        }
        if (isEmpty || isEmpty2) {
            return isEmpty ? 1 : -1;
        } else if (host2.getInteractionDate().equals(host.getInteractionDate())) {
            return Long.valueOf(host.getId()).compareTo(Long.valueOf(host2.getId()));
        } else {
            // The arguments are swapped so that the larger date string sorts first.
            return host2.getInteractionDate().compareTo(host.getInteractionDate());
        }
    }
}
