/*
 * Gives coroutine callers one place to read snippets through the database adapter and to send
 * snippets through the API adapter. Each method does its work at once and returns without
 * suspending; none of them uses the continuation argument.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SnippetRepository {

    private final SnippetDBAdapter dbAdapter;
    private final SnippetApiAdapter apiAdapter;

    public SnippetRepository(SnippetDBAdapter snippetDBAdapter, SnippetApiAdapter snippetApiAdapter) {
        this.dbAdapter = snippetDBAdapter;
        this.apiAdapter = snippetApiAdapter;
    }

    public final Object getNotDeletedSnippets(Continuation<? super List<? extends SnippetDBModel>> continuation) {
        // Returns the adapter's list of snippets not marked deleted, unchanged.
        List<SnippetDBModel> snippetDBModels = dbAdapter.getItemListWhichNotDeleted();
        return snippetDBModels;
    }

    public final Object getSnippetByLabel(String label, Continuation<? super SnippetDBModel> continuation) {
        // Lookup is by label alone; if several snippets share a label, the adapter decides which
        // one comes back.
        return dbAdapter.getDBItemByLabel(label);
    }

    public final Object postSnippet(SnippetDBModel snippet, Continuation<? super Unit> continuation) {
        // The Long from postItem is not passed on; a Long is never the suspension marker, so
        // callers get Unit.
        Long result = apiAdapter.postItem(snippet);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        else return Unit.INSTANCE;
    }

    public final Object putSnippet(SnippetDBModel snippet, Continuation<? super Unit> continuation) {
        // Callers get Unit whatever putItem returns.
        apiAdapter.putItem(snippet);
        return Unit.INSTANCE;
    }
}
