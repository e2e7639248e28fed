/*
 * Connects the TagDBAdapter to ApiAdapterAbstract; the constructor only forwards it, and no
 * inherited method is replaced.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagApiAdapter extends ApiAdapterAbstract<TagDBModel> {

    public TagApiAdapter(TagDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
