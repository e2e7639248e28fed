package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.TagHostDBModel

/** Matches shared tag-host links of the tag with [tagId]. */
internal class SharedTagHostFilter(private val tagId: Long) : (TagHostDBModel) -> Boolean {

    override fun invoke(tagHost: TagHostDBModel): Boolean = matches(tagHost)

    fun matches(tagHost: TagHostDBModel): Boolean {
        return tagHost.tagId == tagId && tagHost.isShared
    }
}
