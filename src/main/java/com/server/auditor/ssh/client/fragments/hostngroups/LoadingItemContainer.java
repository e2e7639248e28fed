/*
 * List row with no payload, marked only by the loading view type from MessageCatalog.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

public final class LoadingItemContainer extends ListItem {

    public LoadingItemContainer() {
        super(MessageCatalog.Companion.getLoadingViewType(), null);
    }
}
