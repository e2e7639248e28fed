/*
 * A list entry that carries one last-connection record and marks itself with the recent-connection
 * view type so adapters can tell it from host rows.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

/** A recent connection listed among the hosts (the last connections' history). */
public final class RecentConnectionListItem extends ListItem {
    private final LastConnectionDbModel connection;

    public RecentConnectionListItem(LastConnectionDbModel connection) {
        // The view type is 3; the second ListItem argument is left null.
        super(MessageCatalog.Companion.getRecentConnectionViewType(), null);
        this.connection = connection;
    }

    public LastConnectionDbModel getConnection() {
        return connection;
    }
}
