/*
 * Turns a port forwarding rule into a bulk request entry. Type, bound address, local and remote
 * ports, target host and label go either as plain V3 fields or as V5 content JSON patched over the
 * stored content. Both shapes reference the rule's host row via prepareReference under "host_set".
 * Both add the server id via prepareIdOnServer, the local id, the update time and the shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.pfrule.PortForwardingContent;

/** A port forwarding rule in a bulk request: its host by reference. */
public final class PortForwardingBulkCreator extends BaseBulkApiCreator<RuleBulk, RuleBulkV3, RuleBulkV5, RuleDBModel> {

    private final HostsDBAdapter hostsDBAdapter;
    private final ContentPatcher<PortForwardingContent> contentPatcher;

    public PortForwardingBulkCreator(HostsDBAdapter hostsDBAdapter, AppSettings termiusStorage,
                                     ContentPatcher<PortForwardingContent> contentPatcher) {
        super(termiusStorage);
        this.hostsDBAdapter = hostsDBAdapter;
        this.contentPatcher = contentPatcher;
    }

    @Override
    public RuleBulkV3 createV3(RuleDBModel dbModel) {
        // getHost is the rule's own host text, sent as data; getHostId is the local host row, sent
        // as a reference.
        return new RuleBulkV3(dbModel.getType(), dbModel.getBoundAddress(), dbModel.getLocalPort(),
                dbModel.getRemotePort(), dbModel.getHost(), dbModel.getLabel(),
                prepareReference(hostsDBAdapter, dbModel.getHostId(), "host_set"),
                prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getIdInDatabase(),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public RuleBulkV5 createV5(RuleDBModel dbModel) {
        // The content takes the same six fields, in the same order, as the V3 constructor.
        PortForwardingContent portForwardingContent = new PortForwardingContent(dbModel.getType(),
                dbModel.getBoundAddress(), dbModel.getLocalPort(), dbModel.getRemotePort(), dbModel.getHost(),
                dbModel.getLabel());
        // The host reference stays outside the content, beside the ids, as in V3.
        return new RuleBulkV5(contentPatcher.createPatchedJsonString(portForwardingContent, dbModel.getContent()),
                prepareReference(hostsDBAdapter, dbModel.getHostId(), "host_set"),
                prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getIdInDatabase(),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
