/*
 * Holds one LongSparseArray per vault table. GroupDraft fills a fresh instance from the database
 * or from a walk and hands it to its store and remove helpers.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.util.LongSparseArray
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel

/**
 * The vault's groups, hosts and what they use, keyed by local id, as [GroupDraft] reads them
 * (a snapshot of the database) or collects them (the part of a snapshot that a group holds).
 */
class GroupsSnapshot {
    /**
     * Every table maps a row's idInDatabase to its model. Putting the same id again replaces the
     * earlier model.
     */
    val groups = LongSparseArray<GroupDBModel>()
    val hosts = LongSparseArray<HostDBModel>()
    val sshConfigs = LongSparseArray<SshRemoteConfigDBModel>()
    val telnetConfigs = LongSparseArray<TelnetRemoteConfigDBModel>()
    val identities = LongSparseArray<IdentityDBModel>()
    val sshConfigIdentities = LongSparseArray<SshConfigIdentityDBModel>()
    val telnetConfigIdentities = LongSparseArray<TelnetConfigIdentityDBModel>()
    val proxies = LongSparseArray<ProxyDBModel>()
    val tags = LongSparseArray<TagDBModel>()
    val tagHosts = LongSparseArray<TagHostDBModel>()
    val chainHosts = LongSparseArray<ChainHostsDBModel>()

    /**
     * Returns the same array, not a copy, so changes made through it change this snapshot.
     */
    fun groupsById(): LongSparseArray<GroupDBModel> = groups

    /**
     * Only groups and hosts count. A snapshot holding just tags, configs, identities or links
     * still reports empty.
     */
    fun isEmpty(): Boolean = groups.size() == 0 && hosts.size() == 0
}
