/*
 * Reads port forwarding rules and pairs each with its host for display. getItemsForBaseAdapter
 * first loads the full, non-deleted hosts through HostsDBAdapter into a map keyed by host id. It
 * then walks the non-deleted rules, drops any whose host is not in that map, and marks a rule
 * active when its local id is among the running session ids the caller passes.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    public PFRulesDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public RuleDBModel createItemFromCursor(Cursor cursor) {
        return new RuleDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.PORT_FORWARDING;
    }

    /**
     * The rules not deleted whose host is listed (not deleted), each with its host and marked active
     * when a port forwarding session runs under its id.
     */
    public List<PFRuleViewItem> getItemsForBaseAdapter(List<Integer> activeSessionIds) {
        Map<Long, Host> hosts = new HashMap<>();
        for (Host host : new HostsDBAdapter(mContentResolver).getItemsForBaseAdapter()) {
            hosts.put(host.getId(), host);
        }
        List<PFRuleViewItem> items = new ArrayList<>();
        for (RuleDBModel rule : getItemListWhichNotDeleted()) {
            Host host = hosts.get(rule.getHostId());
            if (host != null) {
                // A null list leaves every rule inactive; the long local id is cast to int because
                // the session ids are Integers.
                boolean active = activeSessionIds != null && activeSessionIds.contains((int) rule.getIdInDatabase());
                items.add(new PFRuleViewItem(host, rule, active));
            }
        }
        return items;
    }
}
