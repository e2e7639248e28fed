/*
 * Decides whether a shared tag-host link has no shared host behind it. It scans the snapshot's
 * hosts through HostGroupFilters.findMatching with a nested predicate bound to that link.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel

// True for a shared tag-host link whose host is not among the shared hosts.
internal class SharedTagHostFilter2(private val groups: GroupsSnapshot): (TagHostDBModel) -> Boolean
{
    override fun invoke(tagHost: TagHostDBModel) = isSharedWithoutSharedHost(tagHost)

    fun isSharedWithoutSharedHost(tagHost: TagHostDBModel) =
    tagHost.isShared && HostGroupFilters.findMatching(groups.hosts, TagHostSharedHostPredicate(tagHost)).isEmpty()

    private class TagHostSharedHostPredicate(private val tagHost: TagHostDBModel): (HostDBModel) -> Boolean
    {
        override fun invoke(host: HostDBModel) = matchesSharedHost(host)

        // A host matches only when its database id equals the link's hostId and it is shared. An
        // unshared host with that id therefore still leaves the result empty.
        fun matchesSharedHost(host: HostDBModel) = tagHost.hostId == host.idInDatabase && host.isShared
    }
}
