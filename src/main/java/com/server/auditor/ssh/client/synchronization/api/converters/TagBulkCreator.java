/*
 * Builds the bulk item for one tag. In the V3 format the title travels as its own field; in the V5
 * format it is wrapped in a TagContent and turned into one JSON string by the ContentPatcher
 * together with the tag's stored content. Both formats carry the same local id, prepared server
 * id, change time and shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.tag.TagContent;

public final class TagBulkCreator extends BaseBulkApiCreator<TagBulk, TagBulkV3, TagBulkV5, TagDBModel> {

    private final ContentPatcher<TagContent> contentPatcher;

    public TagBulkCreator(AppSettings termiusStorage, ContentPatcher<TagContent> contentPatcher) {
        super(termiusStorage);
        this.contentPatcher = contentPatcher;
    }

    @Override
    public TagBulkV3 createV3(TagDBModel dbModel) {
        return new TagBulkV3(dbModel.getTitle(), dbModel.getIdInDatabase(),
                prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public TagBulkV5 createV5(TagDBModel dbModel) {
        // TagContent gets the title plus a fixed 1 as its second value; the stored content is the
        // second input of the patched string.
        String content = contentPatcher.createPatchedJsonString(new TagContent(dbModel.getTitle(), 1), dbModel.getContent());
        return new TagBulkV5(content, dbModel.getIdInDatabase(),
                prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
