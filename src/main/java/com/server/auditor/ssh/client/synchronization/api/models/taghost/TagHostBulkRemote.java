/*
 * Tag-host link payload that adds the link's server id as "id". BULK_CREATOR builds it from a
 * TagHostDBModel using the model's tag id, host id, server id, update time and sharing flag. The
 * parent constructor prefixes any tag or host id that is not found by remote id with its set name.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class TagHostBulkRemote extends TagHostBulk {
    @Expose
    @SerializedName("id")
    private Long mId;

    public Long getId() {
        return mId;
    }

    public TagHostBulkRemote(Long tagId, Long hostId, Long idOnServer, String updatedTime,
                             boolean isShared) {
        super(tagId, hostId, updatedTime, isShared);
        this.mId = idOnServer;
    }

    public static final BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel>() {
        @Override
        public TagHostBulk createItem(TagHostDBModel source) {
            // Validate.notNull throws NullPointerException on a null model before any field is
            // read.
            Validate.notNull(source);

            return new TagHostBulkRemote(source.getTagId(), source.getHostId(), source.getIdOnServer(),
                    source.getUpdatedAtTime(), source.isShared());
        }
    };
}
