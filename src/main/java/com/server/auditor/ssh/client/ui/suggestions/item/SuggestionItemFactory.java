/*
 * Static constructors that choose the SuggestionItem subclass for each source: network services,
 * saved hosts, used hosts, icon entries and prefix hints.
 */
package com.server.auditor.ssh.client.ui.suggestions.item;

import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.Collection;

public final class SuggestionItemFactory {
    public static SuggestionItem createFromNsd(NsdServiceInfo nsd, int textResId) {
        return new HostItem(nsd,textResId);
    }

    public static SuggestionItem createFromHost(Host host, Integer textResId) {
        // textResId is unboxed for the constructor's int parameter, so passing a null Integer
        // throws a NullPointerException.
        return new DiscoveredHost(host, textResId);
    }

    public static SuggestionItem createFromUsedHost(UsedHost host, Integer textResId) {
        return new UsedHostSuggestionItem(host, textResId);
    }

    public static SuggestionItem createIcon(String text, int iconResId, Integer textResId, String text2) {
        return new IconSuggestionItem(text, iconResId, textResId, text2);
    }

    public static SuggestionItem createPrefix(String text, Integer textResId, String prefix) {
        return new PrefixSuggestionItem(text, textResId, prefix);
    }

    public static Collection<? extends SuggestionItem> createAll(
            Collection<? extends Connection> collection, int textResId) {

        // Sized to the input, but connections that are neither UsedHost nor Host are skipped, so
        // the result can be shorter than the input.
        Collection<SuggestionItem> converted = new ArrayList<>(collection.size());

        for (Connection conn : collection) {
            // UsedHost is tested first, so an object that is an instance of both types becomes a
            // UsedHostSuggestionItem.
            if (conn instanceof UsedHost) {
                UsedHost host = (UsedHost) conn;
                converted.add(createFromUsedHost(host, textResId));
            } else if (conn instanceof Host) {
                Host host = (Host)conn;
                converted.add(createFromHost(host, textResId));
            }
        }

        return converted;
    }
}
