/*
 * Reads and writes the rows that link an SSH config to the hosts it is chained through, one row
 * per config, keyed by ssh_config_id. Besides the raw row, the adapter can build the app's
 * ChainingHost by loading each host named in the row's space-separated list.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.repositories.HostLoader;

import java.util.ArrayList;
import java.util.List;

public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public ChainHostsDBModel createItemFromCursor(Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.CHAIN_HOSTS;
    }

    public ChainHostsDBModel getChainHostByConfigId(long sshConfigId) {
        // Rows that are locally deleted are skipped; if several rows remain, the first one the
        // query returns is used.
        return getFirst("ssh_config_id=" + sshConfigId + " AND " + NOT_DELETED);
    }

    public int editByConfigId(long sshConfigId, ContentValues values) {
        // Unlike the read above, this update also reaches deleted rows for the config. It returns
        // 0 and adds nothing when no row exists.
        return mContentResolver.update(getUri(), values, "ssh_config_id=" + sshConfigId, null);
    }

    /**
     * The chain of hosts the SSH config goes through, as the app uses it: the hosts of the saved
     * chain ("id id ... ") loaded with their settings, those no longer saved left out; null where
     * the config has no chain.
     */
    public ChainingHost getChainHostAppModelByConfigId(Long sshConfigId) {
        if (sshConfigId == null) {
            return null;
        }
        ChainHostsDBModel chain = getChainHostByConfigId(sshConfigId);
        if (chain == null) {
            return null;
        }
        HostLoader hostLoader = HostLoader.fromResolver(mContentResolver);
        List<Host> hosts = new ArrayList<>();
        String ids = chain.getChainigHosts();
        if (!TextUtils.isEmpty(ids)) {
            // For example, "12 7 " is trimmed to "12 7" and gives the ids 12 and 7. A double space
            // yields an empty token, which is skipped. A token that is not a number makes
            // Long.parseLong throw NumberFormatException.
            for (String id : ids.trim().split(" ")) {
                Host host = id.isEmpty() ? null : hostLoader.getHost(Long.parseLong(id));
                if (host != null) {
                    hosts.add(host);
                }
            }
        }
        // An empty or null list of ids still gives a ChainingHost, with no hosts.
        return new ChainingHost(sshConfigId, hosts);
    }
}
