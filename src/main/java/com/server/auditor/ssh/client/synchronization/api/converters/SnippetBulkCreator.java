/*
 * Turns a snippet row into a bulk request entry. Title, expression and the close-after-run default
 * go either as plain V3 fields or as V5 content JSON patched over the stored content. They sit
 * beside the local id, the server id via prepareIdOnServer, the update time and the shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.snippet.SnippetContent;

/**
 * Snippets reference no other rows, so unlike the host or group creators this class needs no DB
 * adapters.
 */
public final class SnippetBulkCreator extends BaseBulkApiCreator<SnippetBulk, SnippetBulkV3, SnippetBulkV5, SnippetDBModel> {

    private final ContentPatcher<SnippetContent> contentPatcher;

    public SnippetBulkCreator(AppSettings termiusStorage, ContentPatcher<SnippetContent> contentPatcher) {
        super(termiusStorage);
        this.contentPatcher = contentPatcher;
    }

    @Override
    public SnippetBulkV3 createV3(SnippetDBModel dbModel) {
        return new SnippetBulkV3(dbModel.getTitle(), dbModel.getExpression(), dbModel.getCloseAfterRunDefault(),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public SnippetBulkV5 createV5(SnippetDBModel dbModel) {
        // These are the same three fields as V3. ContentPatcher keeps any other fields already in
        // the stored content, and uses only these three when the stored content is null, empty or
        // not a JSON object.
        SnippetContent snippetContent = new SnippetContent(dbModel.getTitle(), dbModel.getExpression(),
                dbModel.getCloseAfterRunDefault());
        return new SnippetBulkV5(contentPatcher.createPatchedJsonString(snippetContent, dbModel.getContent()),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
