/*
 * Copies the server's update timestamps from a bulk sync payload onto local database rows that are
 * already stored. The only public method, storeUpdatedAt, moves to the injected IO dispatcher and
 * hands each non-null list in the payload to a private helper for that entity kind. Each helper
 * looks up the local row by the item's remote id, replaces its updatedAtTime with the server
 * value, and writes the row back by its local id. Items with no matching local row are skipped, so
 * this pass never creates or deletes rows. Apart from the adapters and the dispatcher, the class
 * keeps no state between calls.
 */
package com.server.auditor.ssh.client.app.repo

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Takes one database adapter per synced entity kind, plus the dispatcher that storeUpdatedAt uses
 * for all blocking adapter calls.
 */
class UpdatedAtSynchronizer(groupDBAdapter: GroupDBAdapter,
                            sshConfigDBAdapter: SshConfigDBAdapter,
                            telnetConfigDBAdapter: TelnetConfigDBAdapter,
                            hostsDBAdapter: HostsDBAdapter,
                            identityDBAdapter: IdentityDBAdapter,
                            pfRulesDBAdapter: PFRulesDBAdapter,
                            tagDBAdapter: TagDBAdapter,
                            tagHostDBAdapter: TagHostDBAdapter,
                            snippetHostDBAdapter: SnippetHostDBAdapter,
                            proxyDBAdapter: ProxyDBAdapter,
                            portKnockingDBAdapter: PortKnockingDBAdapter,
                            snippetDBAdapter: SnippetDBAdapter,
                            knownHostsDBAdapter: KnownHostsDBAdapter,
                            chainHostsDBAdapter: ChainHostsDBAdapter,
                            sshKeyDBAdapter: SshKeyDBAdapter,
                            private val ioDispatcher: CoroutineDispatcher) {

    /**
     * These fields keep the constructor's adapters so the private update helpers can reach them;
     * each helper uses only the adapter for its own kind.
     */
    private val groupAdapter = groupDBAdapter
    private val sshConfigAdapter = sshConfigDBAdapter
    private val telnetConfigAdapter = telnetConfigDBAdapter
    private val hostsAdapter = hostsDBAdapter
    private val identityAdapter = identityDBAdapter
    private val pfRulesAdapter = pfRulesDBAdapter
    private val tagAdapter = tagDBAdapter
    private val tagHostAdapter = tagHostDBAdapter
    private val snippetHostAdapter = snippetHostDBAdapter
    private val proxyAdapter = proxyDBAdapter
    private val portKnockingAdapter = portKnockingDBAdapter
    private val snippetAdapter = snippetDBAdapter
    private val knownHostsAdapter = knownHostsDBAdapter
    private val chainHostsAdapter = chainHostsDBAdapter
    private val sshKeyAdapter = sshKeyDBAdapter

    /**
     * For each SSH config, the numeric id is widened with toLong and used as the remote id for the
     * lookup, and the result is cast to a nullable SshRemoteConfigDBModel. A null result means no
     * local row carries that remote id, and the let block is skipped, so unknown ids are ignored.
     * For example, an item with id 7 changes nothing when no local config has remote id 7.
     */
    private fun updateSshConfigs(data: List<SshConfigFullData>) {
        data.forEach { sshConfig ->
            val sshRemoteConfigDBModel = sshConfigAdapter.getItemByRemoteId(sshConfig.id.toLong()) as SshRemoteConfigDBModel?
            sshRemoteConfigDBModel?.let { sshConfigFromDB ->
                sshConfigFromDB.updatedAtTime = sshConfig.updatedAt
                // The write is keyed by idInDatabase, the local primary key, not by the remote id
                // used for the lookup. toContentValues serialises the whole model as it was read,
                // so the other columns are written back unchanged and only updatedAtTime takes a
                // new value.
                sshConfigAdapter.editByLocalId(sshConfigFromDB.idInDatabase, sshConfigFromDB.toContentValues())
            }
        }
    }

    /**
     * SSH keys follow the same steps: look up by remote id, skip when missing, copy updatedAt,
     * then write the full row back by its local id.
     */
    private fun updateSshKeys(data: List<SshKeyFullData>) {
        data.forEach { sshKey ->
            val sshKeyDBModel = sshKeyAdapter.getItemByRemoteId(sshKey.id.toLong()) as SshKeyDBModel?
            sshKeyDBModel?.let { sshKeyFromDB ->
                sshKeyFromDB.updatedAtTime = sshKey.updatedAt
                sshKeyAdapter.editByLocalId(sshKeyFromDB.idInDatabase, sshKeyFromDB.toContentValues())
            }
        }
    }

    /**
     * Tag-to-host link rows are updated in the same way through the tag-host adapter. Each link is
     * matched on its own remote id.
     */
    private fun updateTagHosts(data: List<TagHostFullData>) {
        data.forEach { tagHost ->
            val tagHostDBModel = tagHostAdapter.getItemByRemoteId(tagHost.id.toLong()) as TagHostDBModel?
            tagHostDBModel?.let { tagHostFromDB ->
                tagHostFromDB.updatedAtTime = tagHost.updatedAt
                tagHostAdapter.editByLocalId(tagHostFromDB.idInDatabase, tagHostFromDB.toContentValues())
            }
        }
    }

    /**
     * For each tag whose remote id matches a local row, copies the server timestamp; tags that are
     * not stored locally are left out.
     */
    private fun updateTags(data: List<TagFullData>) {
        data.forEach { tag ->
            val tagDBModel = tagAdapter.getItemByRemoteId(tag.id.toLong()) as TagDBModel?
            tagDBModel?.let { tagFromDB ->
                tagFromDB.updatedAtTime = tag.updatedAt
                tagAdapter.editByLocalId(tagFromDB.idInDatabase, tagFromDB.toContentValues())
            }
        }
    }

    /**
     * Same steps for telnet configs, through the telnet config adapter and a nullable
     * TelnetRemoteConfigDBModel cast.
     */
    private fun updateTelnetConfigs(data: List<TelnetConfigFullData>) {
        data.forEach { sshConfig ->
            val sshRemoteConfigDBModel = telnetConfigAdapter.getItemByRemoteId(sshConfig.id.toLong()) as TelnetRemoteConfigDBModel?
            sshRemoteConfigDBModel?.let { sshConfigFromDB ->
                sshConfigFromDB.updatedAtTime = sshConfig.updatedAt
                telnetConfigAdapter.editByLocalId(sshConfigFromDB.idInDatabase, sshConfigFromDB.toContentValues())
            }
        }
    }

    /**
     * Chain-host rows are looked up by remote id and get the server's updatedAt. The full row is
     * then written back with editByLocalId.
     */
    private fun updateChainHosts(data: List<ChainHostFullData>) {
        data.forEach { chainHost ->
            val chainHostsDBModel = chainHostsAdapter.getItemByRemoteId(chainHost.id.toLong()) as ChainHostsDBModel?
            chainHostsDBModel?.let { chainHostFromDB ->
                chainHostFromDB.updatedAtTime = chainHost.updatedAt
                chainHostsAdapter.editByLocalId(chainHostFromDB.idInDatabase, chainHostFromDB.toContentValues())
            }
        }
    }

    /**
     * Groups are updated first when storeUpdatedAt runs. Each matched group row gets the server's
     * updatedAt, and the row is saved under its local id.
     */
    private fun updateGroups(data: List<GroupFullData>) {
        data.forEach { group ->
            val groupDBModel = groupAdapter.getItemByRemoteId(group.id.toLong()) as GroupDBModel?
            groupDBModel?.let { groupFromDB ->
                groupFromDB.updatedAtTime = group.updatedAt
                groupAdapter.editByLocalId(groupFromDB.idInDatabase, groupFromDB.toContentValues())
            }
        }
    }

    /**
     * Hosts that have a local row with the same remote id get the server's timestamp, and hosts
     * with no match are skipped.
     */
    private fun updateHosts(data: List<HostFullData>) {
        data.forEach { host ->
            val hostsDBModel = hostsAdapter.getItemByRemoteId(host.id.toLong()) as HostDBModel?
            hostsDBModel?.let { hostFromDB ->
                hostFromDB.updatedAtTime = host.updatedAt
                hostsAdapter.editByLocalId(hostFromDB.idInDatabase, hostFromDB.toContentValues())
            }
        }
    }

    /**
     * Identities arrive in the payload's sshIdentities list. Each one is matched by remote id
     * through the identity adapter and updated as above.
     */
    private fun updateIdentities(data: List<IdentityFullData>) {
        data.forEach { identity ->
            val identityDBModel = identityAdapter.getItemByRemoteId(identity.id.toLong()) as IdentityDBModel?
            identityDBModel?.let { identityFromDB ->
                identityFromDB.updatedAtTime = identity.updatedAt
                identityAdapter.editByLocalId(identityFromDB.idInDatabase, identityFromDB.toContentValues())
            }
        }
    }

    /**
     * Known-host entries are matched by remote id and updated in place; entries missing locally
     * are left out.
     */
    private fun updateKnownHosts(data: List<KnownHostFullData>) {
        data.forEach { knownHostItem ->
            val knownHostsDBModel = knownHostsAdapter.getItemByRemoteId(knownHostItem.id.toLong()) as KnownHostsDBModel?
            knownHostsDBModel?.let { knownHostFromDB ->
                knownHostFromDB.updatedAtTime = knownHostItem.updatedAt
                knownHostsAdapter.editByLocalId(knownHostFromDB.idInDatabase, knownHostFromDB.toContentValues())
            }
        }
    }

    /**
     * Port forwarding rules come from the payload's pfRules list and are matched by remote id as
     * nullable RuleDBModel rows.
     */
    private fun updateRules(data: List<RuleFullData>) {
        data.forEach { rule ->
            val rulesDBModel = pfRulesAdapter.getItemByRemoteId(rule.id.toLong()) as RuleDBModel?
            rulesDBModel?.let { rulesFromDB ->
                rulesFromDB.updatedAtTime = rule.updatedAt
                pfRulesAdapter.editByLocalId(rulesFromDB.idInDatabase, rulesFromDB.toContentValues())
            }
        }
    }

    /**
     * Port knocking rows get the server timestamp when a local row with the same remote id exists.
     */
    private fun updatePortKnockings(data: List<PortKnockingFullData>) {
        data.forEach { portKnocking ->
            val portKnockingsDBModel = portKnockingAdapter.getItemByRemoteId(portKnocking.id.toLong()) as PortKnockingDBModel?
            portKnockingsDBModel?.let { portKnockingFromDB ->
                portKnockingFromDB.updatedAtTime = portKnocking.updatedAt
                portKnockingAdapter.editByLocalId(portKnockingFromDB.idInDatabase, portKnockingFromDB.toContentValues())
            }
        }
    }

    /**
     * Proxies are matched by remote id through the proxy adapter and get the server's updatedAt.
     */
    private fun updateProxies(data: List<ProxyFullData>) {
        data.forEach { proxyItem ->
            val proxyDBModel = proxyAdapter.getItemByRemoteId(proxyItem.id.toLong()) as ProxyDBModel?
            proxyDBModel?.let { proxyFromDB ->
                proxyFromDB.updatedAtTime = proxyItem.updatedAt
                proxyAdapter.editByLocalId(proxyFromDB.idInDatabase, proxyFromDB.toContentValues())
            }
        }
    }

    /**
     * Snippet-to-host link rows are matched on their own remote ids and updated in place.
     */
    private fun updateSnippetHosts(data: List<SnippetHostFullData>) {
        data.forEach { snippetHostItem ->
            val snippetHostDBModel = snippetHostAdapter.getItemByRemoteId(snippetHostItem.id.toLong()) as SnippetHostDBModel?
            snippetHostDBModel?.let { snippetHostFromDB ->
                snippetHostFromDB.updatedAtTime = snippetHostItem.updatedAt
                snippetHostAdapter.editByLocalId(snippetHostFromDB.idInDatabase, snippetHostFromDB.toContentValues())
            }
        }
    }

    /**
     * Snippets that are already stored locally get the server's updatedAt. The edit rewrites the
     * row from the model as read, so only the timestamp changes value.
     */
    private fun updateSnippets(data: List<SnippetFullData>) {
        data.forEach { snippetItem ->
            val snippetDBModel = snippetAdapter.getItemByRemoteId(snippetItem.id.toLong()) as SnippetDBModel?
            snippetDBModel?.let { snippetFromDB ->
                snippetFromDB.updatedAtTime = snippetItem.updatedAt
                snippetAdapter.editByLocalId(snippetFromDB.idInDatabase, snippetFromDB.toContentValues())
            }
        }
    }


    /** Copies the server's updatedAt values onto the matching local records, on the IO dispatcher. */
    suspend fun storeUpdatedAt(data: BulkModelFullData) {
        // withContext suspends the caller until every list has been processed, so a caller that
        // returns from storeUpdatedAt sees all edits already issued. The blocking adapter calls
        // run on ioDispatcher and not on the caller's thread.
        withContext(ioDispatcher) {
            // Inside with(data) the payload's nullable list properties can be read directly by
            // name.
            with(data) {
                // Lists are handled one after another in this fixed order, each one in full before
                // the next begins. A null list skips that kind entirely, and an empty list makes
                // no adapter calls. An exception from any adapter call ends the method, and the
                // lists after it are not visited.
                groups?.let { updateGroups(it) }
                sshConfigs?.let { updateSshConfigs(it) }
                telnetConfigs?.let { updateTelnetConfigs(it) }
                hosts?.let { updateHosts(it) }
                sshIdentities?.let { updateIdentities(it) }
                pfRules?.let { updateRules(it) }
                tags?.let { updateTags(it) }
                tagHosts?.let { updateTagHosts(it) }
                snippetHosts?.let { updateSnippetHosts(it) }
                proxies?.let { updateProxies(it) }
                portKnockings?.let { updatePortKnockings(it) }
                snippets?.let { updateSnippets(it) }
                knownHosts?.let { updateKnownHosts(it) }
                chainHosts?.let { updateChainHosts(it) }
                // also is used here where the other lines use let. Both pass the list as it, and
                // the block's result is discarded either way, so the effect is the same as on the
                // lines above.
                sshKeys?.also { updateSshKeys(it) }
            }
        }
    }
}
