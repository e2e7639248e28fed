/*
 * Builds the full suggestion list and, separately, the most used hosts, both in the constructor.
 * Every stored host becomes an item. History entries are then appended unless an item already
 * carries an equal connection. frequentHosts is a sorted copy of the hosts trimmed to at most
 * three with a non-zero use count, and the loader passes it on to RecentHostsList.
 */
package com.server.auditor.ssh.client.suggestions;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.comparators.ByDateComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.ByNameComparator;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItem;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItemFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SuggestionsBuilder {
    private final List<SuggestionItem> items = new ArrayList<>();
    private final List<Host> frequentHosts;

    SuggestionsBuilder(List<Host> hosts, List<UsedHost> hostsHistory) {
        frequentHosts = sortByUse(hosts);

        items.clear();

        // append the items created from hosts
        items.addAll(SuggestionItemFactory.createAll(hosts, R.string.suggestions));

        // append the rest hosts history items, which are not in items list
        for (UsedHost usedHost : hostsHistory) {
            // Keeps a history entry out when it equals the connection of any item built so far,
            // including earlier history items, so repeated history entries are added once.
            if (!containsSuggestion(items, usedHost)) {
                items.add(SuggestionItemFactory.createFromUsedHost(usedHost, R.string.suggestions));
            }
        }
    }

    private boolean containsSuggestion(List<SuggestionItem> allItems, UsedHost uh) {
        for (SuggestionItem it : allItems) {
            if (uh.equals(it.getConnection())) {
                return true;
            }
        }

        return false;
    }

    // Returns up to three used hosts, most used first
    private List<Host> sortByUse(List<Host> orig) {
        final ByNameComparator byNameComparator = new ByNameComparator();
        final ByDateComparator byDateComparator = new ByDateComparator();
        // Sorting a copy leaves the caller's host list, also used for the items, in its original
        // order.
        List<Host> sorted = new ArrayList<>(orig.size());
        sorted.addAll(orig);

        Collections.sort(sorted, new Comparator<Host>() {
            @Override
            public int compare(Host lhs, Host rhs) {

                // Orders by use count with the highest first, then by ByDateComparator with its
                // arguments swapped, then by ByNameComparator in normal order.
                int ret = Integer.valueOf(rhs.getUseCounter()).compareTo(lhs.getUseCounter());
                if (ret == 0) {
                    ret = byDateComparator.compare(rhs, lhs);
                }

                if (ret == 0) {
                    // compare by name
                    ret = byNameComparator.compare(lhs, rhs);
                }

                return ret;
            }
        });


        List<Host> ret = new ArrayList<>();

        // Hosts with a use count of 0 are dropped and the loop stops at three. Example: counts 5,
        // 0, 2, 7 and 1 give 7, 5, 2.
        for (Host host : sorted) {
            if (host.getUseCounter() > 0) {
                ret.add(host);
                if (ret.size() >= 3)
                    break;
            }
        }

        return ret;
    }

    List<Host> getFrequentHosts() {
        return frequentHosts;
    }

    public List<SuggestionItem> getItems() {
        return items;
    }
}
