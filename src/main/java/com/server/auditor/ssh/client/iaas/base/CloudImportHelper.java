/*
 * Saves a batch of picked cloud hosts as local hosts. The group is posted first if it is given and
 * has no positive id yet, so its database id can go on every host. Each host is then posted and
 * linked to its own non-empty tags plus the shared tag list. A full sync is started once after the
 * loop. Tags are looked up by label and created when absent; when creating one throws, a
 * same-titled tag from the delete-failed list is reused with status 1.
 */
package com.server.auditor.ssh.client.iaas.base;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.utils.DateFormatter;
import com.server.auditor.ssh.client.utils.groupasync.TagHostHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudImportHelper {
    public static void importHosts(GroupDBModel groupModel, List<TagDBModel> tags, List<CloudHostItem> hostItems) {
        // Must run before the loop, since each HostDBModel reads the group's database id when it
        // is built.
        ensureGroupSaved(groupModel);

        ApiAdapterAbstract hapi = ServiceLocator.getInstance().getHostsApi();
        for (CloudHostItem hostItem: hostItems) {
            HostDBModel hostModel = new HostDBModel(
                    hostItem.getLabel().isEmpty() ? "" : hostItem.getLabel(),
                    "",
                    hostItem.getAddress(),
                    null,
                    null,
                    null,
                    groupModel != null ? groupModel.getIdInDatabase() : null,
                    null,
                    DateFormatter.formatDisplayDate(new Date()));
            // The id returned by postItem is stored on the model and is also the key for this
            // host's tag links below.
            long id = hapi.postItem(hostModel);
            hostModel.setIdInDatabase(id);

            List<TagDBModel> hostTags = new ArrayList<>();
            for (String tagLabel: hostItem.getTags()) {
                if (!TextUtils.isEmpty(tagLabel)) {
                    hostTags.add(findOrCreateTag(tagLabel));
                }
            }
            // Shared tags go after the per-host ones, so a host with no tags of its own still gets
            // every shared tag; duplicates between the two lists are not removed here.
            hostTags.addAll(tags);
            TagHostHelper.saveTagHosts(id, hostTags);
        }
        // Runs once per batch, not once per host, and it also runs when hostItems is empty.
        ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    private static TagDBModel findOrCreateTag(String tag) {
        TagDBModel tagModel = ServiceLocator.getInstance().getTagDb().getDBItemByLabel(tag);
        if (tagModel == null) {
            tagModel = new TagDBModel(tag);
            try {
                long id = ServiceLocator.getInstance().getTagDb().add(tagModel);
                tagModel.setIdInDatabase(id);
            } catch (Exception e) {
                // If add throws, a same-titled tag from the delete-failed list is reused; with no
                // match, the unsaved model without an id is returned.
                TagDBModel deletedTag = recoverDeletedTag(tagModel);
                if (deletedTag != null) {
                    tagModel = deletedTag;
                }
            }
        }
        return tagModel;
    }

    private static void ensureGroupSaved(GroupDBModel group) {
        if (group == null) {
            return;
        }
        if (group.getIdInDatabase() <= 0) {
            long id = ServiceLocator.getInstance().getGroupApi().postItem(group);
            group.setIdInDatabase(id);
        }
    }

    private static TagDBModel recoverDeletedTag(TagDBModel tag) {
        List<TagDBModel> deletedTags =
                ServiceLocator.getInstance().getTagDb().getItemListDeleteFailed();
        for (TagDBModel tagModel : deletedTags) {
            // When several deleted tags share the title, each gets status 1 and the last one is
            // returned.
            if (tag.getTitle().equals(tagModel.getTitle())) {
                tagModel.setStatus(1);
                tag = tagModel;
            }
        }
        return tag;
    }
}
