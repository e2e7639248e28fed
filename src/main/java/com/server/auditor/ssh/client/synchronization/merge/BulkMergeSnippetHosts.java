/*
 * Turns snippet-to-host links from the server's bulk sync into local link rows, and removes links
 * the server reports deleted. The merge looks up the snippet and the host by their remote ids
 * through the ServiceLocator's snippet and host stores, not through an injected adapter, and
 * stores their local database ids. Links whose snippet or host is not stored here yet are dropped,
 * so both must be merged first.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;

/** The links of snippets to hosts from the server, by the local ids of both; a link to an item not here is left out. */
public class BulkMergeSnippetHosts extends BulkDataMergeService<SnippetHostFullData> {
    private final SnippetHostDBAdapter snippetHostDBAdapter;

    public BulkMergeSnippetHosts(Encryptor encryptor, Encryptor teamEncryptor, SnippetHostDBAdapter snippetHostDBAdapter) {
        super(encryptor, teamEncryptor);
        this.snippetHostDBAdapter = snippetHostDBAdapter;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long id : deleteSet.snippetHosts) {
            snippetHostDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(SnippetHostFullData snippetHost) {
        mergeDefaultTime(snippetHost);
    }

    @Override
    public void mergeDefaultTime(SnippetHostFullData snippetHost) {
        if (snippetHost == null) return;

        // Each side is fetched as a whole model only for its getIdInDatabase value.
        SnippetDBModel snippet = ServiceLocator.getInstance().getSnippetDb().getItemByRemoteId(snippetHost.getSnippetId());
        HostDBModel host = ServiceLocator.getInstance().getHostsDb().getItemByRemoteId(snippetHost.getHostId());
        // No link is saved with only one of its ends, and this method does not retry a skipped
        // link.
        if (snippet == null || host == null) return;
        SnippetHostDBModel model = new SnippetHostDBModel(snippet.getIdInDatabase(), host.getIdInDatabase());
        save(snippetHostDBAdapter, snippetHost.getLocalId(), snippetHost.getId(), snippetHost.getUpdatedAt(),
                snippetHost.getShared(), model);
    }
}
