/*
 * Turns proxy records from the server's bulk sync into local proxy rows and removes the ones the
 * server reports deleted. mergeFirstTime and mergeDefaultTime share one path. The plain fields are
 * read first, then replaced by the parsed JSON content when the record carries it. The resulting
 * model goes to the base class's save with the record's ids, update time and shared flag.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.proxy.ProxyContent;

/** Proxies from the server: type, host and port (v5 content where there is one) and the identity by its local id. */
public class BulkMergeProxies extends BulkDataMergeService<ProxyFullData> {
    private final ProxyDBAdapter proxyDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final Gson jsonConverter;

    public BulkMergeProxies(Encryptor encryptor, Encryptor teamEncryptor, ProxyDBAdapter proxyDBAdapter,
                            IdentityDBAdapter identityDBAdapter, Gson gson) {
        super(encryptor, teamEncryptor);
        this.proxyDBAdapter = proxyDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
        this.jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Rows are matched by remote id, the server's id, not by local id.
        for (Long id : deleteSet.proxies) {
            proxyDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(ProxyFullData proxy) {
        mergeDefaultTime(proxy);
    }

    @Override
    public void mergeDefaultTime(ProxyFullData proxy) {
        if (proxy == null) return;

        String type = proxy.getType();
        String host = proxy.getHostname();
        Integer port = proxy.getPort();
        // When content is present, all three plain values are overwritten, even by null, so a
        // content without a port ends with port 0 below.
        if (proxy.getContent() != null) {
            ProxyContent content = jsonConverter.fromJson(proxy.getContent(), ProxyContent.class);
            type = content.getType();
            host = content.getHostname();
            port = content.getPort();
        }
        // Unlike the rule merge, no null check guards the identity id, so the proxy is saved
        // whatever localId returns for it.
        ProxyDBModel model = new ProxyDBModel(type, host, port == null ? 0 : port,
                localId(identityDBAdapter, proxy.getIdentityId()));
        if (proxy.getContent() != null) {
            model.setContent(proxy.getContent());
        }
        save(proxyDBAdapter, proxy.getLocalId(), proxy.getId(), proxy.getUpdatedAt(), proxy.getShared(), model);
    }
}
