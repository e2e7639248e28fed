/*
 * Orders snippets so port knocking items come before all others, and sorts each group by
 * descending id.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class PortKnockingFirstComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem first, SnippetItem second) {
        int firstValue = 0;
        int secondValue = 0;

        secondValue += (second instanceof PortKnockingItem ? -1 : 0);
        firstValue += (first instanceof PortKnockingItem ? 1 : 0);

        if (firstValue + secondValue == 0) {
            // Both sides are the same kind: larger ids come first, e.g. 7 before 3.
            return Long.valueOf(second.getId()).compareTo(Long.valueOf(first.getId()));
        } else {
            // The sum is 1 only when first alone is a port knocking item, which returns -1 so it
            // sorts earlier; a sum of -1 returns 1 the other way.
            return -(firstValue + secondValue);
        }
    }
}
