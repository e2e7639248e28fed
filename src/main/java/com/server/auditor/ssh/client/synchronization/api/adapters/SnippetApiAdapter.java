/*
 * Binds snippet rows (SnippetDBModel) to the common sync API adapter through SnippetDBAdapter,
 * overriding nothing in ApiAdapterAbstract.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetApiAdapter extends ApiAdapterAbstract<SnippetDBModel> {

    public SnippetApiAdapter(SnippetDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
