/*
 * Binds snippet-to-host links (SnippetHostDBModel) to the common sync API adapter through
 * SnippetHostDBAdapter, overriding nothing in ApiAdapterAbstract.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

public class SnippetHostApiAdapter extends ApiAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostApiAdapter(SnippetHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
