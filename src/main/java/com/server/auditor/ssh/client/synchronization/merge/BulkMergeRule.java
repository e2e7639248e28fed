/*
 * Turns port forwarding rules from the server's bulk sync into local rule rows tied to a local
 * host, and removes rules the server reports deleted. Both merge entry points run
 * mergeDefaultTime. It resolves the host first, takes the plain fields, replaces them with the
 * parsed JSON content when present, and hands the model to the base class's save. A rule whose
 * host has no local id is skipped, so hosts need to be merged before their rules.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.pfrule.PortForwardingContent;

/** Port forwarding rules from the server (v5 content where there is one); a rule whose host is not here is left out. */
public class BulkMergeRule extends BulkDataMergeService<RuleFullData> {
    private final HostsDBAdapter hostsDBAdapter;
    private final PFRulesDBAdapter rulesDBAdapter;
    private final Gson jsonConverter;

    public BulkMergeRule(Encryptor encryptor, Encryptor teamEncryptor, HostsDBAdapter hostsDBAdapter,
                         PFRulesDBAdapter rulesDBAdapter, Gson gson) {
        super(encryptor, teamEncryptor);
        this.hostsDBAdapter = hostsDBAdapter;
        this.rulesDBAdapter = rulesDBAdapter;
        this.jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long id : deleteSet.pfRules) {
            rulesDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(RuleFullData rule) {
        mergeDefaultTime(rule);
    }

    @Override
    public void mergeDefaultTime(RuleFullData rule) {
        if (rule == null) return;

        // The host check comes before any parsing, so an unresolved host costs no JSON work and
        // leaves no row.
        Long hostId = localId(hostsDBAdapter, rule.getHostId());
        if (hostId == null) return;
        String type = rule.getType();
        String boundAddress = rule.getBoundAddress();
        Integer localPort = rule.getLocalPort();
        String host = rule.getHost();
        Integer remotePort = rule.getRemotePort();
        String label = rule.getLabel();
        // Content overwrites all six plain values, nulls included, and the raw content string is
        // also kept on the model below.
        if (rule.getContent() != null) {
            PortForwardingContent content = jsonConverter.fromJson(rule.getContent(), PortForwardingContent.class);
            type = content.getType();
            boundAddress = content.getBoundAddress();
            localPort = content.getLocalPort();
            host = content.getHostname();
            remotePort = content.getRemotePort();
            label = content.getLabel();
        }
        // Missing ports become 0: a rule with no local port in either its plain fields or its
        // content is stored with local port 0.
        RuleDBModel model = new RuleDBModel(hostId, type, boundAddress, localPort == null ? 0 : localPort, host,
                remotePort == null ? 0 : remotePort, label);
        if (rule.getContent() != null) {
            model.setContent(rule.getContent());
        }
        save(rulesDBAdapter, rule.getLocalId(), rule.getId(), rule.getUpdatedAt(), rule.getShared(), model);
    }
}
