/*
 * List row wrapping one non-null host under the host view type. Equality, hashing and the text
 * form delegate to the host, so two rows compare equal when their hosts do.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.models.Host;

import kotlin.jvm.internal.Intrinsics;

public final class HostListItem extends ListItem {
    private final Host host;

    public HostListItem(Host host) {
        super(MessageCatalog.Companion.getHostViewType(), null);
        // Null hosts are rejected here with an exception, so hashCode never meets a null.
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
    }


    public final Host getHost() {
        return host;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HostListItem)) {
            return false;
        } else {
            HostListItem otherItem = (HostListItem) other;

            if (!Intrinsics.areEqual(this.host, otherItem.host)) {
                return false;
            }

            return true;
        }
    }


    @Override
    public int hashCode() {
        return this.host.hashCode();
    }


    @Override
    public String toString() {
        return "HostContainer(host=" + this.host + ")";
    }
}
