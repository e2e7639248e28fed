/*
 * Makes the tag links of one host match a given tag list. All existing links of the host are first
 * marked with status 2. Each listed tag is then posted if new, and its link is restored, re-put or
 * created, while links to tags not in the list keep the status from the first step. A hostId of -1
 * skips all work. A null list is reported through ErrorReporter, but only after the marking step
 * has already run.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

import java.util.List;

public class TagHostHelper {
    public static void saveTagHosts(long hostId, List<TagDBModel> tagList) {
        if (hostId != -1) {
            ApiAdapterAbstract tagApiAdapter = ServiceLocator.getInstance().getTagApi();
            TagHostDBAdapter tagHostDbAdapter = ServiceLocator.getInstance().getTagHostDb();
            ApiAdapterAbstract tagHostApiAdapter = ServiceLocator.getInstance().getTagHostApi();

            // Mark all existing links of this host for deletion; links still present are restored below
            tagHostDbAdapter.setStatus(String.format("%s=%s",
                    "host_id", hostId), 2);

            if (tagList != null) {
                for (TagDBModel tag : tagList) {
                    // Tags without a local id (<= 0) are posted first so that the link can use
                    // their new id.
                    if (tag.getIdInDatabase() <= 0) {
                        tag.setIdInDatabase(tagApiAdapter.postItem(tag));
                    }
                    SyncableModel tagHostModel =
                            tagHostDbAdapter.getItem(String.format("%s=%s AND %s=%s",
                                    "host_id", hostId,
                                    "tag_id", tag.getIdInDatabase()));
                    if (tagHostModel != null) {
                        // A link already known to the server is restored locally by setting status
                        // 0 and editing the row directly; a link with no server id is re-put
                        // through the API adapter.
                        if (tagHostModel.getIdOnServer() > 0) {
                            tagHostModel.setStatus(0);
                            tagHostDbAdapter.editByLocalId((int) tagHostModel.getIdInDatabase(), tagHostModel.toContentValues());
                        } else {
                            tagHostApiAdapter.putItem(tagHostModel);
                        }
                    } else {
                        // With no existing row for this host and tag, a new link is posted.
                        tagHostApiAdapter.postItem(new TagHostDBModel(tag.getIdInDatabase(), hostId));
                    }
                }
            } else {
                ErrorReporter.logException(new IllegalArgumentException("Save tag to database got null tagList"));
            }
        }
    }
}
