/*
 * Tag-host link payload that adds the row's database id as "local_id". BULK_CREATOR turns a
 * TagHostDBModel into this payload, using the model's tag id, host id, database id, update time
 * and sharing flag. The parent constructor then rewrites any tag or host id that is not found by
 * remote id as a set-prefixed string.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class TagHostBulkLocal extends TagHostBulk {
    @Expose
    @SerializedName("local_id")
    private Long mId;

    public TagHostBulkLocal(Long tagId, Long hostId, Long idInDatabase, String updatedTime,
                            boolean isShared) {
        super(tagId, hostId, updatedTime, isShared);
        mId = idInDatabase;
    }

    public Long getId() {
        return mId;
    }

    public static final BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel>() {
        @Override
        public TagHostBulk createItem(TagHostDBModel source) {
            // A null model makes Validate throw NullPointerException here, before any getter is
            // called on it.
            Validate.notNull(source);

            return new TagHostBulkLocal(source.getTagId(), source.getHostId(), source.getIdInDatabase(),
                    source.getUpdatedAtTime(), source.isShared());
        }
    };
}
