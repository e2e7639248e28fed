/*
 * Decides whether a shared tag has no shared link to a shared host. It does this by searching the
 * snapshot's tag-host links with HostGroupFilters.findMatching and a nested predicate. Because the
 * outer class is itself a function, it can be passed straight to a filter call.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel

// True for a shared tag that has no shared link to a shared host.
internal class SharedTagFilter(private val groups: GroupsSnapshot): (TagDBModel) -> Boolean
{
    override fun invoke(tag: TagDBModel) = isSharedWithoutSharedHost(tag)

    fun isSharedWithoutSharedHost(tag: TagDBModel) =
        tag.isShared && HostGroupFilters.findMatching(groups.tagHosts, TagHostMatchesTagPredicate(tag, groups)).isEmpty()

    private class TagHostMatchesTagPredicate(
        private val tag: TagDBModel,
        private val groups: GroupsSnapshot
    ): (TagHostDBModel) -> Boolean
    {
        override fun invoke(tagHost: TagHostDBModel) = matchesSharedTag(tagHost)

        // A link matches only if it is shared, points at this tag, and its host id is present in
        // groups.hosts and that host is shared. A negative indexOfKey result means the id is
        // absent, so the host lookup is skipped.
        fun matchesSharedTag(tagHost: TagHostDBModel) =
            tagHost.isShared && tagHost.tagId == tag.idInDatabase &&
                groups.hosts.indexOfKey(tagHost.hostId).let { it >= 0 && groups.hosts[tagHost.hostId].isShared }
    }
}
