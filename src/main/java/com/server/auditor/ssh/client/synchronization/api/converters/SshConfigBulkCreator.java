/*
 * Turns an SSH config row into a bulk request entry. The seven settings (mosh use, agent
 * forwarding, mosh server command, environment variables, port, charset, color scheme) go either
 * as plain V3 fields or as V5 content JSON that ContentPatcher lays over the stored content.
 * Through prepareReference, both shapes reference the config's proxy under "proxycommand_set" and
 * its startup snippet under "snippet_set". Both then add the local id, the server id via
 * prepareIdOnServer, the update time and the shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.config.SshConfigContent;

/** An SSH config in a bulk request: its proxy and startup snippet by reference. */
public final class SshConfigBulkCreator extends BaseBulkApiCreator<SshConfigBulk, SshConfigBulkV3, SshConfigBulkV5, SshRemoteConfigDBModel> {

    private final ProxyDBAdapter proxyDBAdapter;
    private final SnippetDBAdapter snippetDBAdapter;
    /**
     * Keeps any fields in the stored content that SshConfigContent does not write.
     */
    private final ContentPatcher<SshConfigContent> contentPatcher;

    public SshConfigBulkCreator(ProxyDBAdapter proxyDBAdapter, SnippetDBAdapter snippetDBAdapter,
                                AppSettings termiusStorage, ContentPatcher<SshConfigContent> contentPatcher) {
        super(termiusStorage);
        this.proxyDBAdapter = proxyDBAdapter;
        this.snippetDBAdapter = snippetDBAdapter;
        this.contentPatcher = contentPatcher;
    }

    @Override
    public SshConfigBulkV3 createV3(SshRemoteConfigDBModel dbModel) {
        // The proxy reference precedes the startup snippet reference; each is built from the row's
        // local id with its own DB adapter.
        return new SshConfigBulkV3(dbModel.isUseMosh(), dbModel.isUseAgentForwarding(), dbModel.getMoshServerCommand(),
                dbModel.getEnvironmentVariables(), dbModel.getPort(), dbModel.getCharset(), dbModel.getColorScheme(),
                prepareReference(proxyDBAdapter, dbModel.getProxyId(), "proxycommand_set"),
                prepareReference(snippetDBAdapter, dbModel.getStartupSnippetId(), "snippet_set"),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public SshConfigBulkV5 createV5(SshRemoteConfigDBModel dbModel) {
        // The settings keep V3's order, and the references are passed beside the content rather
        // than inside it, as in V3.
        SshConfigContent sshConfigContent = new SshConfigContent(dbModel.isUseMosh(), dbModel.isUseAgentForwarding(),
                dbModel.getMoshServerCommand(), dbModel.getEnvironmentVariables(), dbModel.getPort(),
                dbModel.getCharset(), dbModel.getColorScheme());
        // For example, stored {"x":1,"y":2} with new content {"x":5} yields {"x":5,"y":2}.
        return new SshConfigBulkV5(contentPatcher.createPatchedJsonString(sshConfigContent, dbModel.getContent()),
                prepareReference(proxyDBAdapter, dbModel.getProxyId(), "proxycommand_set"),
                prepareReference(snippetDBAdapter, dbModel.getStartupSnippetId(), "snippet_set"),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
