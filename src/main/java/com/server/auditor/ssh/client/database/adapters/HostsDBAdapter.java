/*
 * Reads rows of the hosts table through the ContentResolver, with row mapping, table name and
 * query helpers shared with DbAdapterAbstract. The two group queries join a group_id condition
 * with the base class's NOT_DELETED filter. getItemsForBaseAdapter loads the non-deleted rows and
 * asks one HostLoader, built from the same resolver, for a Host per local id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.repositories.HostLoader;

import java.util.ArrayList;
import java.util.List;

public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {

    public HostsDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public HostDBModel createItemFromCursor(Cursor cursor) {
        return new HostDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.HOSTS;
    }

    /** The hosts of the given group, less those deleted locally. */
    public List<HostDBModel> getItemsListByGroupId(long groupId) {
        return getItemList("group_id=" + groupId + " AND " + NOT_DELETED);
    }

    /**
     * Counts instead of loading rows, using the same filter as getItemsListByGroupId, so the two
     * agree for a given group.
     */
    public int getItemsCountWhichNotDeleted(long groupId) {
        return getItemCount("group_id=" + groupId + " AND " + NOT_DELETED);
    }

    /** Every host not deleted, read whole: its group, SSH, Telnet or local settings and identities. */
    public List<Host> getItemsForBaseAdapter() {
        HostLoader loader = HostLoader.fromResolver(mContentResolver);
        List<Host> hosts = new ArrayList<>();
        for (HostDBModel model : getItemListWhichNotDeleted()) {
            Host host = loader.getHost(model.getIdInDatabase());
            // HostLoader can give null for an id; such hosts are skipped, so the list may be
            // shorter than the rows read.
            if (host != null) {
                hosts.add(host);
            }
        }
        return hosts;
    }
}
