/*
 * Turns SSH config records received from the server into local SshRemoteConfigDBModel rows, and
 * removes the rows the server lists as deleted. Both merge entry points go through
 * mergeDefaultTime, which builds a model in initDBModel and hands it to the config adapter by
 * local id when the record carries one and by remote id otherwise. Settings come from the decoded
 * JSON content when it is present and from the record's plain fields when it is not. Proxy and
 * startup snippet links arrive as server ids and are turned into local ids through their own
 * adapters, so they resolve only if those rows already exist locally.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.config.SshConfigContent;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class BulkMergeSshConfigs extends BulkDataMergeService<SshConfigFullData> {
    private SshConfigDBAdapter mSshConfigDBAdapter;
    private IdentityDBAdapter mIdentityDBAdapter;
    private ProxyDBAdapter mProxyDBAdapter;
    private SnippetDBAdapter mSnippetDBAdapter;
    private Gson jsonConverter;

    public BulkMergeSshConfigs(Encryptor encryptor,
                               Encryptor oldEncryptor,
                               ProxyDBAdapter proxyDBAdapter,
                               SnippetDBAdapter snippetDBAdapter,
                               SshConfigDBAdapter sshConfigDBAdapter,
                               IdentityDBAdapter identityDBAdapter,
                               Gson jsonConverter) {
        super(encryptor, oldEncryptor);
        mProxyDBAdapter = proxyDBAdapter;
        mSnippetDBAdapter = snippetDBAdapter;
        mSshConfigDBAdapter = sshConfigDBAdapter;
        mIdentityDBAdapter = identityDBAdapter;
        this.jsonConverter = jsonConverter;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Every id in the delete set's sshConfigs list is a server id, so rows are removed by
        // remote id rather than by local id.
        for (Long id : deleteSet.sshConfigs) {
            mSshConfigDBAdapter.removeItemByRemoteId(id);
        }
    }

    /**
     * Builds an unsaved model and does not touch the config table itself; the lookups below only
     * read the snippet and proxy tables.
     */
    private SshRemoteConfigDBModel initDBModel(SshConfigFullData sshConfigFullData) {
        sshConfigFullData.getIdentityId();
        WithRecourseId proxyId = sshConfigFullData.getProxyId();
        WithRecourseId snippetId = sshConfigFullData.getStartupSnippetId();

        SshRemoteConfigDBModel model = new SshRemoteConfigDBModel();

        String content = sshConfigFullData.content;

        // With content present, the settings come from the decoded JSON, and the raw string is
        // stored on the model with the update flag set. Without it, the same settings are read
        // straight from the record's own fields and no content is stored.
        if (content != null) {
            SshConfigContent sshConfigContent = jsonConverter.fromJson(content, SshConfigContent.class);
            model.setColorScheme(VariablesConverter.convertFromApiColorScheme(sshConfigContent.getColorScheme()));
            model.setCharset(sshConfigContent.getCharset());
            model.setUseMosh(sshConfigContent.getUseMosh());
            model.setUseAgentForwarding(sshConfigContent.getAgentForwarding());
            model.setMoshServerCommand(sshConfigContent.getMoshServerCommand());
            model.setEnvironmentVariables(sshConfigContent.getEnvVariables());
            // The port from content is written back into the record because setPort reads the port
            // from the record, not from the decoded content.
            sshConfigFullData.setPort(sshConfigContent.getPort());
            setPort(sshConfigFullData, model);
            model.setContent(content);
            model.setNeedUpdateContent(true);
        } else {
            model.setColorScheme(VariablesConverter.convertFromApiColorScheme(sshConfigFullData.getColorScheme()));
            model.setCharset(sshConfigFullData.getCharset());
            model.setUseMosh(sshConfigFullData.getUseMosh());
            model.setUseAgentForwarding(sshConfigFullData.getUseAgentForwarding());
            model.setMoshServerCommand(sshConfigFullData.mMoshServerCommand);
            model.setEnvironmentVariables(sshConfigFullData.mEnvVariables);
            setPort(sshConfigFullData, model);
        }

        model.setStatus(0);
        model.setIdOnServer(sshConfigFullData.getId());
        model.setUpdatedAtTime(sshConfigFullData.getUpdatedAt());

        // A null shared flag leaves the model's shared value as constructed instead of forcing
        // false.
        if (sshConfigFullData.getShared() != null) model.setShared(sshConfigFullData.getShared());

        // If the record has no snippet reference, the model's startup snippet is left unset. If
        // the reference names a snippet that is missing locally, the link is explicitly set to
        // null.
        if (snippetId != null) {
            SnippetDBModel snippetDBModel = (SnippetDBModel) mSnippetDBAdapter.getItemByRemoteId(snippetId.getId());
            if (snippetDBModel != null) model.setStartupSnippetId(snippetDBModel.getIdInDatabase());
            else model.setStartupSnippetId(null);
        }

        // The proxy link follows the same rules as the snippet: server id to local id, null if the
        // proxy is unknown locally, untouched if the record has none.
        if (proxyId != null) {
            ProxyDBModel proxyDBModel = (ProxyDBModel) mProxyDBAdapter.getItemByRemoteId(proxyId.getId());
            if (proxyDBModel != null) model.setProxyId(proxyDBModel.getIdInDatabase());
            else model.setProxyId(null);
        }

        return model;
    }

    /**
     * Port 0 is treated as no port: the model gets a null port and status 1. Null or any other
     * value is copied as is, so 22 stays 22 and null stays null.
     */
    private void setPort(SshConfigFullData sshConfigFullData, SshRemoteConfigDBModel model) {
        Integer port = sshConfigFullData.getPort();
        // The null check must come first, because comparing a null Integer with 0 would unbox it
        // and throw.
        if (port != null && port == 0) {
            model.setPort(null);
            model.setStatus(1);
        } else {
            model.setPort(port);
        }
    }

    @Override
    public void mergeFirstTime(SshConfigFullData sshConfigFullData) {
        mergeDefaultTime(sshConfigFullData);
    }

    @Override
    public void mergeDefaultTime(SshConfigFullData sshConfigFullData) {
        // A null record is ignored without any database write.
        if (sshConfigFullData == null) return;

        SshRemoteConfigDBModel localModel = initDBModel(sshConfigFullData);
        // Without a local id the row is matched by server id. With one, the id is also set on the
        // model and narrowed to int for editByLocalId.
        if (sshConfigFullData.getLocalId() == null) {
            mSshConfigDBAdapter.editByRemoteId(sshConfigFullData.getId(), localModel);
        } else {
            localModel.setIdInDatabase(sshConfigFullData.getLocalId());
            mSshConfigDBAdapter.editByLocalId(sshConfigFullData.getLocalId().intValue(), localModel);
        }
    }
}
