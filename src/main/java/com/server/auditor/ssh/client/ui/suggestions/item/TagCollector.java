/*
 * Collects the titles of a host's tags into a new list, in the order TagsEditorLayout returns the
 * tags.
 */
package com.server.auditor.ssh.client.ui.suggestions.item;

import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import java.util.ArrayList;
import java.util.List;

/** The titles of a host's tags, which a suggestion can be found by. */
final class TagCollector {

    private TagCollector() {
    }

    static List<String> collectTags(Host host) {
        List<String> titles = new ArrayList<>();
        for (TagDBModel tag : TagsEditorLayout.getTagsForConnection(host)) {
            // Null tags are skipped, but a tag whose title is null still adds a null entry.
            if (tag != null) {
                titles.add(tag.getTitle());
            }
        }
        return titles;
    }
}
