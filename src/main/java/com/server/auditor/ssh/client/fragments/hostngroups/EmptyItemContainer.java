/*
 * List row with no payload, marked only by the empty view type from MessageCatalog.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

public final class EmptyItemContainer extends ListItem {

    public EmptyItemContainer() {
        super(MessageCatalog.Companion.getEmptyViewType(), null);
    }

}
