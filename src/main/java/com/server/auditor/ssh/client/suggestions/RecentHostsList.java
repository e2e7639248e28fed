/*
 * Builds the "recent" part of the quick-connect suggestion list, all inside the constructor, and
 * getItems then returns it. With no connection history it takes the last three entries of
 * allHosts, newest index first, under the last-hosts title. With history it lists the frequent
 * hosts first. Then it adds up to three history entries that are not frequent hosts, not repeats
 * and not the local terminal, each swapped for its stored Host when one can be found. Both paths
 * end with a local terminal item in the utilities section.
 */
package com.server.auditor.ssh.client.suggestions;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItem;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItemFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.utils.Environment;

import java.util.ArrayList;
import java.util.List;

class RecentHostsList {
    /**
     * Used only in collectRecentConnections, to leave local terminal history entries out of the
     * recent connections; the utilities item gets a new instance from createLocalTerminalHost.
     */
    private static final Host LOCAL_TERMINAL_HOST =
            new Host(
                    Environment.getInstance().getHost(),
                    "Local Terminal",
                    new LocalProperties("/system/bin/sh"));

    private final List<SuggestionItem> items = new ArrayList<>();

    RecentHostsList(List<Host> allHosts, List<UsedHost> hostsHistory, List<Host> frequentlyUseHosts) {
        if (hostsHistory.isEmpty()) {
            // Walks backwards while staying within the last three indexes. For a size of 5 it adds
            // indexes 4, 3 and 2, for a size of 1 only index 0, and for an empty list nothing.
            for (int index = allHosts.size() - 1; index >= 0 && index >= allHosts.size() - 3; index--) {
                items.add(SuggestionItemFactory.createFromHost(allHosts.get(index), R.string.last_hosts_title));
            }
            addUtilitiesItem();
        } else {
            populateItems(hostsHistory, frequentlyUseHosts);
        }
    }

    /**
     * A history entry counts as present only when it is flagged as host history and its host id
     * equals a host's id, so other history entries never match here.
     */
    private boolean containsHost(List<Host> hosts, UsedHost uHost) {
        for (Host h : hosts) {
            if (uHost.isHostHistory() && uHost.getHostId().equals(h.getHostId())) {
                return true;
            }
        }
        return false;
    }

    private boolean containsConnection(List<Connection> all, Connection host) {
        for (Connection h : all) {
            if (h.equals(host)) {
                return true;
            }
        }
        return false;
    }

    private static Host createLocalTerminalHost() {
        return new Host(
                Environment.getInstance().getHost(),
                "Local Terminal",
                new LocalProperties("/system/bin/sh"));
    }

    private void populateItems(List<UsedHost> history, List<Host> isFrequent) {
        // Empties the list first, so that the frequent-host items come before the recent ones and
        // the utilities item comes last.
        items.clear();
        items.addAll(SuggestionItemFactory.createAll(isFrequent, R.string.frequently_using_hosts));

        List<Connection> recentConnections = collectRecentConnections(history, isFrequent);
        items.addAll(SuggestionItemFactory.createAll(recentConnections, R.string.recent_connections));

        addUtilitiesItem();
    }

    private void addUtilitiesItem() {
        items.add(SuggestionItemFactory.createFromHost(createLocalTerminalHost(), R.string.utilities));
    }

    private List<Connection> collectRecentConnections(List<UsedHost> hostsHistory, List<Host> frequentlyUseHosts) {
        ArrayList<Connection> recent = new ArrayList<>();
        for (UsedHost h : hostsHistory) {
            // Skips frequent hosts, entries already collected and the local terminal entry.
            // containsConnection compares the entry with the collected values, which may be
            // resolved Host objects rather than the UsedHost itself.
            if (!containsHost(frequentlyUseHosts, h) && !containsConnection(recent, h) && !h.equals(LOCAL_TERMINAL_HOST)) {
                recent.add(resolveConnection(h));
            }

            // The check runs after each entry, so the loop stops as soon as three connections are
            // collected. Example: with six qualifying entries, only the first three in history
            // order are kept.
            if (recent.size() >= 3) {
                break;
            }
        }

        return recent;
    }

    /**
     * Returns the stored Host for the entry's id, so the item reflects the current saved host. It
     * falls back to the UsedHost itself when there is no id or the sync manager finds no host.
     */
    private Connection resolveConnection(UsedHost h) {
        if (h.getHostId() == null) {
            return h;
        }

        Host host = ServiceLocator.getInstance().getSyncManager().getHostById(h.getHostId());
        return host == null ? h : host;
    }

    public List<SuggestionItem> getItems() {
        return items;
    }
}
