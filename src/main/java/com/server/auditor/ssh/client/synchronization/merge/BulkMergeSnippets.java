/*
 * Turns snippets from the server's bulk sync into local snippet rows and removes those the server
 * reports deleted. Both merge entry points share mergeDefaultTime. It reads the plain label,
 * script and auto-close flag, and lets the parsed JSON content override them when present. It then
 * passes the model to the base class's save with the record's ids, update time and shared flag.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.snippet.SnippetContent;

/** Snippets from the server: title, script and whether the session closes after it (v5 content where there is one). */
public class BulkMergeSnippets extends BulkDataMergeService<SnippetFullData> {
    private final SnippetDBAdapter snippetDBAdapter;
    private final Gson jsonConverter;

    public BulkMergeSnippets(Encryptor encryptor, Encryptor teamEncryptor, SnippetDBAdapter snippetDBAdapter, Gson gson) {
        super(encryptor, teamEncryptor);
        this.snippetDBAdapter = snippetDBAdapter;
        this.jsonConverter = gson;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long id : deleteSet.snippets) {
            snippetDBAdapter.removeItemByRemoteId(id);
        }
    }

    @Override
    public void mergeFirstTime(SnippetFullData snippet) {
        mergeDefaultTime(snippet);
    }

    @Override
    public void mergeDefaultTime(SnippetFullData snippet) {
        if (snippet == null) return;

        // The server's label becomes the local snippet's title.
        String title = snippet.getLabel();
        String script = snippet.getScript();
        Boolean autoClose = snippet.getAutoClose();
        // With content, all three values come from it, so a content lacking autoClose yields false
        // even if the plain field was true.
        if (snippet.getContent() != null) {
            SnippetContent content = jsonConverter.fromJson(snippet.getContent(), SnippetContent.class);
            title = content.getLabel();
            script = content.getScript();
            autoClose = content.getAutoClose();
        }
        // A null flag counts as false, so only an explicit true enables auto-close.
        SnippetDBModel model = new SnippetDBModel(title, script, autoClose != null && autoClose);
        if (snippet.getContent() != null) {
            model.setContent(snippet.getContent());
        }
        save(snippetDBAdapter, snippet.getLocalId(), snippet.getId(), snippet.getUpdatedAt(), snippet.getShared(), model);
    }
}
