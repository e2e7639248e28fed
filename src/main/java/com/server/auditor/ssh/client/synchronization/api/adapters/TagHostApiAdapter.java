/*
 * Passes the TagHostDBAdapter to ApiAdapterAbstract; no method is overridden, so all behavior
 * comes from the base class.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

public class TagHostApiAdapter extends ApiAdapterAbstract<TagHostDBModel> {

    public TagHostApiAdapter(TagHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
