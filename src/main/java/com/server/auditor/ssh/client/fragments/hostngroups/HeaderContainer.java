/*
 * List row carrying a section header string under the fixed view type -1 rather than a
 * MessageCatalog type. Equality and hashing follow the header text, so two headers with the same
 * text compare equal.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderContainer extends ListItem {
    private final String header;

    public HeaderContainer(final String header) {
        super(-1, null);
        // Rejects a null header by throwing, so hashCode can rely on the field.
        Intrinsics.checkNotNullParameter(header, "header");
        this.header = header;
    }


    public final String getHeader() {
        return header;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HeaderContainer)) {
            return false;
        } else {
            HeaderContainer otherContainer = (HeaderContainer) other;
            if (!Intrinsics.areEqual(this.header, otherContainer.header)) {
                return false;
            }

            return true;
        }
    }


    @Override
    public int hashCode() {
        return this.header.hashCode();
    }


    @Override
    public String toString() {
        return "HeaderContainer(header=" + this.header + ")";
    }
}
