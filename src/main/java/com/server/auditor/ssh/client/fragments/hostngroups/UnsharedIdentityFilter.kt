/*
 * Predicate over identities, tied to the proxies of one snapshot. Invoke delegates to matches, so
 * both give the same answer.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.IdentityDBModel

/** Matches shared identities that no shared proxy in [snapshot] uses. */
internal class UnsharedIdentityFilter(private val snapshot: GroupsSnapshot) :
    (IdentityDBModel) -> Boolean {

    override fun invoke(identity: IdentityDBModel): Boolean = matches(identity)

    fun matches(identity: IdentityDBModel): Boolean {
        return identity.isShared &&
                HostGroupFilters
                    .findMatching(snapshot.proxies) {
                        // A proxy that points at this identity but is not shared does not stop a
                        // match; only shared ones do.
                        it.identityId == identity.idInDatabase && it.isShared
                    }
                    .isEmpty()
    }
}
