/*
 * Describes, for a bulk request, a snippet-host link that already has a server id, which it adds
 * under "id" to the fields of the base class. BULK_CREATOR builds one from a database row by
 * copying the snippet id, host id, server id, update time and shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SnippetHostBulkRemote extends SnippetHostBulk {
    @Expose
    @SerializedName("id")
    private Long mId;

    public SnippetHostBulkRemote(Long snippetId, Long hostId, Long id, String updatedTime, boolean isShared) {
        super(snippetId, hostId, updatedTime, isShared);
        mId = id;
    }

    public Long getId() {
        return mId;
    }

    public static final BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel>() {
        @Override
        public SnippetHostBulk createItem(SnippetHostDBModel source) {
            // Validate.notNull throws NullPointerException for a null row, before any getter runs.
            Validate.notNull(source);

            return new SnippetHostBulkRemote(source.getSnippetId(), source.getHostId(), source.getIdOnServer(),
                    source.getUpdatedAtTime(), source.isShared());
        }
    };
}
