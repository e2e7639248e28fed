/*
 * Reads the known-hosts table and joins it in memory with the saved hosts. getKnownHostsItems
 * first collects the addresses of the non-deleted hosts into a set. It then walks the non-deleted
 * known-host rows, cuts each stored host string down to a bare address, and builds a KnownHost
 * that records whether that address is in the set.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KnownHostsDBAdapter extends DbAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public KnownHostsDBModel createItemFromCursor(Cursor cursor) {
        return new KnownHostsDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.KNOWN_HOSTS;
    }

    /**
     * A null filter, so every row comes back, deleted ones included.
     */
    public List<KnownHostsDBModel> getAllItems() {
        return getItemList(null);
    }

    /**
     * The known hosts not deleted; each says whether a saved host (not deleted) has its address,
     * the part before the port with the brackets of "[host]:port" taken off.
     */
    public List<KnownHost> getKnownHostsItems() {
        // A set gives constant-time lookups inside the loop below, and hosts sharing an address
        // collapse to one entry.
        Set<String> addresses = new HashSet<>();
        for (HostDBModel host : new HostsDBAdapter(mContentResolver).getItemListWhichNotDeleted()) {
            addresses.add(host.getAddress());
        }
        List<KnownHost> items = new ArrayList<>();
        for (KnownHostsDBModel model : getItemListWhichNotDeleted()) {
            String address = model.getHost().split(":")[0].replace("[", "").replace("]", "");
            items.add(new KnownHost(model.getIdInDatabase(), model.getHost(), model.getPublicKey(),
                    addresses.contains(address)));
        }
        return items;
    }
}
