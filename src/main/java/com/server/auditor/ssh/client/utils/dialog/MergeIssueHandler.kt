/*
 * Shows an alert for a sync merge conflict that the server reports in a BulkBadRequest and, if the
 * user confirms, deletes the conflicting local object and then starts a full sync.
 * showMergeIssueDialog builds the message by calling describeObject. That call returns a readable
 * description of the object and also stores in resolver the delete routine that matches the
 * object's set name. The positive button runs resolveAndSync, which calls the stored resolver and
 * then uses the sync helper captured when the dialog was shown. Each delete routine first clears
 * or removes rows that refer to the object through local id columns, and only then removes the
 * object itself. Every lookup goes through database adapters obtained from ServiceLocator and
 * tries the local id before the remote id.
 */
package com.server.auditor.ssh.client.utils.dialog

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import com.valmenex.terminal.utils.TerminalLog
import com.google.gson.Gson
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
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
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest
import com.server.auditor.ssh.client.utils.groupasync.HostSyncBase
import java.util.Locale

/**
 * One instance tracks at most one open merge dialog at a time; its three fields are shared between
 * building the dialog and handling the confirm click.
 */
class MergeIssueHandler {
    /**
     * Set to true as soon as a dialog is built and back to false by the dialog's dismiss listener.
     * While it is true, further calls to showMergeIssueDialog do nothing, so resolver is not
     * replaced while a dialog is open.
     */
    private var dialogShown = false
    /**
     * Delete routine chosen by describeObject for the request now on screen, called with that
     * request's local and remote ids. It is null when the object type has no handler, and then
     * resolveAndSync only reports the problem.
     */
    private var resolver: ((localId: Long?, remoteId: Long?) -> Unit)? = null
    /**
     * Assigned in showMergeIssueDialog before the dialog appears. resolveAndSync is reached only
     * from that dialog's positive button, so the field is initialised before it is read.
     */
    private lateinit var syncServiceHelper: SyncServiceHelper

    /**
     * Ignores the call when a merge dialog is already open, or when the request is null or lacks a
     * local id, a remote id or an error message. The caller gets no sign that the request was
     * dropped.
     */
    fun showMergeIssueDialog(
        context: Context,
        request: BulkBadRequest?,
        syncServiceHelper: SyncServiceHelper
    ) {
        if (!dialogShown && request != null && request.localId != null && request.remoteId != null && request.errorMessage != null) {
            this.syncServiceHelper = syncServiceHelper
            // Set before the dialog is built, so a second call that arrives before this dialog is
            // dismissed fails the guard above.
            dialogShown = true

            // The message resource is formatted with the short type name and the object
            // description and then parsed as HTML. Evaluating describeObject here is also what
            // picks the resolver that the positive button will run.
            AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_merge_issue)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(String.format(context.getString(R.string.dialog_message_merge_issue),
                    objectTypeName(request.objectType),
                    describeObject(request.objectType, request.localId, request.remoteId))))
                .setPositiveButton(R.string.dialog_positive_merge_issue) { dialog, _ ->
                    dialog.cancel()
                    // cancel() ends in the dismiss listener, which clears dialogShown, so a new
                    // merge dialog can open even while the deletion and sync for this one are
                    // running.
                    resolveAndSync(request)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                .setOnDismissListener { dialogShown = false }
                .show()
        }
    }

    /**
     * Runs the stored resolver and then starts a full sync in every case, so a sync is requested
     * even when nothing was deleted locally because the type was unknown.
     */
    private fun resolveAndSync(request: BulkBadRequest) {
        resolver?.invoke(request.localId, request.remoteId)
        // No handler was chosen for this type. The error message and the object type, serialised
        // by Gson as a JSON string (group_set becomes "group_set" with quotes), go to the error
        // reporter instead.
        if (resolver == null) {
            val objectTypeString = Gson().toJson(request.objectType)
            TerminalLog.ErrorReporter.logException(
                IllegalStateException("Cannot handle merge issue by error: ${request.errorMessage}; {$objectTypeString}")
            )
        }
        syncServiceHelper.startFullSync()
    }

    /**
     * Shortens a set name to the text before its first underscore for display, so group_set gives
     * group and proxycommand_set gives proxycommand. A name with no underscore is returned
     * unchanged.
     */
    private fun objectTypeName(objectType: String) =
        if (objectType.contains("_"))
            objectType.split("_")[0]
        else
            objectType

    // Picks the resolver that deletes the conflicting object and returns a description of that object
    private fun describeObject(objectType: String, localId: Long?, remoteId: Long?): String {
        // Matching uses the exact setName strings from ObjectSetType. Each branch assigns resolver
        // before it returns, so the dialog text and the delete action always refer to the same
        // type. When called from showMergeIssueDialog both ids have passed a null check, so the
        // local-id path is the one the helpers take.
        when (objectType) {
            ObjectSetType.Group.setName -> {
                resolver = this::deleteGroup
                return groupTitle(localId, remoteId)
            }
            ObjectSetType.Host.setName -> {
                resolver = this::deleteHost
                return hostTitle(localId, remoteId)
            }
            ObjectSetType.SshConfig.setName -> {
                resolver = this::deleteSshConfig
                return sshConfigDescription(localId, remoteId)
            }
            ObjectSetType.TelnetConfig.setName -> {
                resolver = this::deleteTelnetConfig
                return telnetConfigDescription(localId, remoteId)
            }
            ObjectSetType.Proxy.setName -> {
                resolver = this::deleteProxyCommand
                return proxyCommandDescription(localId, remoteId)
            }
            ObjectSetType.Identity.setName -> {
                resolver = this::deleteIdentity
                return identityTitle(localId, remoteId)
            }
            ObjectSetType.SshKey.setName -> {
                resolver = this::deleteSshKey
                return sshKeyLabel(localId, remoteId)
            }
            ObjectSetType.Tag.setName -> {
                resolver = this::deleteTag
                return tagTitle(localId, remoteId)
            }
            ObjectSetType.TagHost.setName -> {
                resolver = this::deleteTagHost
                return tagHostDescription(localId, remoteId)
            }
            ObjectSetType.PfRule.setName -> {
                resolver = this::deletePortForwardingRule
                return portForwardingRuleDescription(localId, remoteId)
            }
            ObjectSetType.HostSnippet.setName -> {
                resolver = this::deleteHostSnippet
                return hostSnippetDescription(localId, remoteId)
            }
            ObjectSetType.PortKnocking.setName -> {
                resolver = this::deletePortKnocking
                return portKnockingDescription(localId, remoteId)
            }
            ObjectSetType.Snippet.setName -> {
                resolver = this::deleteSnippet
                return snippetDescription(localId, remoteId)
            }
            ObjectSetType.KnownHost.setName -> {
                resolver = this::deleteKnownHost
                return knownHostDescription(localId, remoteId)
            }
            ObjectSetType.HostChain.setName -> {
                resolver = this::deleteHostChain
                return hostChainDescription(localId, remoteId)
            }
            else -> {
                // An unknown set name clears any resolver left by an earlier dialog, so confirming
                // this dialog deletes nothing. The reported exception records only whether each id
                // was present, while the returned text, which the user sees, includes the ids
                // themselves.
                resolver = null
                TerminalLog.ErrorReporter.logException(
                    IllegalArgumentException(
                        "MergeIssueResolver cannot handle $objectType object hasLocalId=${localId != null};" +
                                " hasRemoteId=${remoteId != null}"
                    )
                )
                return "Cannot handle $objectType object with local id = $localId; remote id = $remoteId"
            }
        }
    }

    /**
     * A local id is resolved through the sync manager into a Host and shown with HostSyncBase's
     * display name. A remote id is resolved through the hosts table, and the row's raw title is
     * used. If no host is found, or the remote row has no title, the result is an empty string.
     */
    private fun hostTitle(localId: Long?, remoteId: Long?): String {
        val hostsDBAdapter = ServiceLocator.getInstance().hostsDb
        val serviceLocator = ServiceLocator.getInstance().syncManager
        var hostModel: Host? = null

        if (localId != null) {
            hostModel = serviceLocator.getHost(localId)
        } else if (remoteId != null) {
            val hostDBModel = hostsDBAdapter.getItemByRemoteId(remoteId) as? HostDBModel
            if (hostDBModel != null) {
                return hostDBModel.title ?: ""
            }
        }

        return if (hostModel != null) HostSyncBase.getHostDisplayName(hostModel) else ""
    }

    /**
     * Looks up the group by local id when one is given, otherwise by remote id. A missing row, a
     * row of another model type, or two null ids all give an empty string.
     */
    private fun groupTitle(localId: Long?, remoteId: Long?): String {
        val groupDBAdapter = ServiceLocator.getInstance().groupDb

        val groupDBModel = if (localId != null) {
            groupDBAdapter.getItemByLocalId(localId) as? GroupDBModel
        } else if (remoteId != null) {
            groupDBAdapter.getItemByRemoteId(remoteId) as? GroupDBModel
        } else {
            null
        }

        return groupDBModel?.title ?: ""
    }

    /**
     * Describes an SSH config by what uses it. The first host that references it is used, then the
     * first group, otherwise a fixed not-related message. For example, a config used by two hosts
     * and one group is shown by the first host's address.
     */
    private fun sshConfigDescription(localId: Long?, remoteId: Long?): String {
        val hostsDBAdapter = ServiceLocator.getInstance().hostsDb
        val groupsDBAdapter = ServiceLocator.getInstance().groupDb

        val hostDBModels = mutableListOf<HostDBModel>()
        val groupDBModels = mutableListOf<GroupDBModel>()

        when {
            localId != null -> {
                hostDBModels.addAll(hostsDBAdapter.getItemList("ssh_config_id = $localId"))
                groupDBModels.addAll(groupsDBAdapter.getItemList("ssh_config_id = $localId"))
            }
            // Hosts and groups refer to the config by its local row id, so a remote id is first
            // mapped to the config row and its idInDatabase is used. An unknown remote id leaves
            // both lists empty and leads to the not-related message.
            remoteId != null -> {
                val sshConfigDBModel =
                    ServiceLocator.getInstance().sshConfigDb.getItemByRemoteId(remoteId) as? SshRemoteConfigDBModel

                if (sshConfigDBModel != null) {
                    hostDBModels.addAll(hostsDBAdapter.getItemList("ssh_config_id = " + sshConfigDBModel.idInDatabase))
                    groupDBModels.addAll(groupsDBAdapter.getItemList("ssh_config_id = " + sshConfigDBModel.idInDatabase))
                }
            }
        }

        // Hosts take precedence over groups. The else branch is reached only when the host list is
        // empty and the group list is not, so groupDBModels[0] exists there.
        return when {
            hostDBModels.isEmpty() && groupDBModels.isEmpty() ->
                TermiusApplication.getTermiusAppContext().getString(R.string.dialog_merge_issue_ssh_config_not_related)
            hostDBModels.isNotEmpty() ->
                String.format(TermiusApplication.getTermiusAppContext().getString(R.string.dialog_merge_issue_ssh_config),
                    hostDBModels[0].address)
            else -> String.format(TermiusApplication.getTermiusAppContext()
                .getString(R.string.dialog_merge_issue_ssh_config_group),
                groupDBModels[0].title)
        }
    }

    /**
     * Follows the same lookup and host-before-group order as sshConfigDescription, keyed on
     * telnet_config_id and using the telnet message resources.
     */
    private fun telnetConfigDescription(localId: Long?, remoteId: Long?): String {
        val hostsDBAdapter = ServiceLocator.getInstance().hostsDb
        val groupsDBAdapter = ServiceLocator.getInstance().groupDb

        val hostDBModels = mutableListOf<HostDBModel>()
        val groupDBModels = mutableListOf<GroupDBModel>()

        when {
            localId != null -> {
                hostDBModels.addAll(hostsDBAdapter.getItemList("telnet_config_id = $localId"))
                groupDBModels.addAll(groupsDBAdapter.getItemList("telnet_config_id = $localId"))
            }
            remoteId != null -> {
                val telnetConfigDBModel =
                    ServiceLocator.getInstance().telnetConfigDb.getItemByRemoteId(remoteId) as TelnetRemoteConfigDBModel

                hostDBModels.addAll(hostsDBAdapter.getItemList("telnet_config_id = " + telnetConfigDBModel.idInDatabase))
                groupDBModels.addAll(groupsDBAdapter.getItemList("telnet_config_id = " + telnetConfigDBModel.idInDatabase))
            }
        }

        return when {
            hostDBModels.isEmpty() && groupDBModels.isEmpty() ->
                TermiusApplication.getTermiusAppContext().getString(R.string.dialog_merge_issue_telnet_config_not_related)
            hostDBModels.isNotEmpty() ->
                String.format(TermiusApplication.getTermiusAppContext().getString(R.string.dialog_merge_issue_telnet_config),
                    hostDBModels[0].address)
            else -> String.format(TermiusApplication.getTermiusAppContext().getString(R.string.dialog_merge_issue_telnet_config_group),
                groupDBModels[0].title)
        }
    }

    /**
     * Returns host:port when the port is positive and the bare host otherwise; port 2222 gives
     * host:2222, while port 0 gives just host. An id that matches no proxy gives an empty string.
     */
    private fun proxyCommandDescription(localId: Long?, remoteId: Long?): String {
        val proxyDBAdapter = ServiceLocator.getInstance().proxyDb

        var proxyDBModel: ProxyDBModel? = null
        if (localId != null) {
            proxyDBModel = proxyDBAdapter.getItemByLocalId(localId) as? ProxyDBModel
        } else if (remoteId != null) {
            proxyDBModel = proxyDBAdapter.getItemByRemoteId(remoteId) as? ProxyDBModel
        }

        return when {
            proxyDBModel != null && proxyDBModel.port > 0 -> proxyDBModel.host + ":" + proxyDBModel.port
            proxyDBModel != null -> proxyDBModel.host
            else -> ""
        }
    }

    /**
     * Uses the title when it is non-empty and falls back to the username. No identity found, or an
     * empty title with a null username, yields an empty string.
     */
    private fun identityTitle(localId: Long?, remoteId: Long?): String {
        val identityDBAdapter = ServiceLocator.getInstance().identityDb

        val identityDBModel = when {
            localId != null -> identityDBAdapter.getItemByLocalId(localId) as? IdentityDBModel
            remoteId != null -> identityDBAdapter.getItemByRemoteId(remoteId) as? IdentityDBModel
            else -> null
        }

        return if (identityDBModel?.title?.isNotEmpty() == true) {
            identityDBModel.title
        } else identityDBModel?.username ?: ""
    }

    /**
     * Same local-then-remote lookup as the other helpers, returning the key's label or an empty
     * string when no key matches.
     */
    private fun sshKeyLabel(localId: Long?, remoteId: Long?): String {
        val sshKeyDBAdapter = ServiceLocator.getInstance().sshKeyDb

        val sshKeyDBModel = when {
            localId != null -> sshKeyDBAdapter.getItemByLocalId(localId) as? SshKeyDBModel
            remoteId != null -> sshKeyDBAdapter.getItemByRemoteId(remoteId) as? SshKeyDBModel
            else -> null
        }

        return sshKeyDBModel?.label ?: ""
    }

    /**
     * Returns the tag's title, or an empty string when neither id matches a tag or the title is
     * null.
     */
    private fun tagTitle(localId: Long?, remoteId: Long?): String {
        val tagDBAdapter = ServiceLocator.getInstance().tagDb

        val tagDBModel = when {
            localId != null -> tagDBAdapter.getItemByLocalId(localId) as? TagDBModel
            remoteId != null -> tagDBAdapter.getItemByRemoteId(remoteId) as? TagDBModel
            else -> null
        }

        return tagDBModel?.title ?: ""
    }

    /**
     * A tag-host row only links two ids, so the tag and the host are loaded by the local ids it
     * stores, and the message is filled with the host address and the tag title. If the link, the
     * tag or the host is missing, the result is an empty string. Locale.ENGLISH fixes the
     * formatting locale whatever the device setting is.
     */
    private fun tagHostDescription(localId: Long?, remoteId: Long?): String {
        val tagHostDBAdapter = ServiceLocator.getInstance().tagHostDb
        val tagDBAdapter = ServiceLocator.getInstance().tagDb
        val hostDBAdapter = ServiceLocator.getInstance().hostsDb

        val tagHostDBModel = when {
            localId != null -> tagHostDBAdapter.getItemByLocalId(localId) as? TagHostDBModel
            remoteId != null -> tagHostDBAdapter.getItemByRemoteId(remoteId) as? TagHostDBModel
            else -> null
        }

        if (tagHostDBModel != null) {
            val tagDBModel = tagDBAdapter.getItemByLocalId(tagHostDBModel.tagId) as? TagDBModel
            val hostDBModel = hostDBAdapter.getItemByLocalId(tagHostDBModel.hostId) as? HostDBModel

            if (tagDBModel != null && hostDBModel != null) {
                return String.format(
                    Locale.ENGLISH,
                    TermiusApplication.getTermiusAppContext().resources.getString(R.string.dialog_merge_issue_tag_host),
                    hostDBModel.address,
                    tagDBModel.title
                )
            }
        }
        return ""
    }

    /**
     * Fills the rule resource with the rule's host, local port and remote port, in that order. A
     * rule that cannot be found gives an empty string.
     */
    private fun portForwardingRuleDescription(localId: Long?, remoteId: Long?): String {
        val pfRulesDBAdapter = ServiceLocator.getInstance().pfRulesDb

        val pfRuleDBModel = when {
            localId != null -> pfRulesDBAdapter.getItemByLocalId(localId) as? RuleDBModel
            remoteId != null -> pfRulesDBAdapter.getItemByRemoteId(remoteId) as? RuleDBModel
            else -> null
        }

        return if (pfRuleDBModel != null)
            String.format(
                Locale.ENGLISH,
                TermiusApplication.getTermiusAppContext().resources.getString(R.string.dialog_merge_issue_pfrule),
                pfRuleDBModel.host, pfRuleDBModel.localPort, pfRuleDBModel.remotePort
            )
        else ""
    }

    /**
     * Unlike the tag-host case, a link whose host or snippet row is missing still produces text,
     * built from the raw hostId and snippetId. These descriptions are built inline in English
     * rather than from string resources.
     */
    private fun hostSnippetDescription(localId: Long?, remoteId: Long?): String {
        val hostSnippetDBAdapter = ServiceLocator.getInstance().snippetHostDb
        val hostDBAdapter = ServiceLocator.getInstance().hostsDb
        val snippetDBAdapter = ServiceLocator.getInstance().snippetDb

        val hostSnippetDBModel = when {
            localId != null -> hostSnippetDBAdapter.getItemByLocalId(localId) as? SnippetHostDBModel
            remoteId != null -> hostSnippetDBAdapter.getItemByRemoteId(remoteId) as? SnippetHostDBModel
            else -> null
        }

        return if (hostSnippetDBModel != null) {
            val hostDBModel: HostDBModel? =
                hostDBAdapter.getItemByLocalId(hostSnippetDBModel.hostId) as? HostDBModel

            val snippetDBModel: SnippetDBModel? =
                snippetDBAdapter.getItemByLocalId(hostSnippetDBModel.snippetId) as? SnippetDBModel

            if (hostDBModel != null && snippetDBModel != null) {
                "Host'n'Snippet bulk model with ${hostDBModel.address} host and ${snippetDBModel.title} snippet"
            } else {
                "Host'n'Snippet bulk model with ${hostSnippetDBModel.hostId} host and ${hostSnippetDBModel.snippetId} snippet"
            }
        } else {
            // A missing link row is reported as an exception before the fallback text with both
            // ids is returned. Port knocking, snippets, known hosts and host chains below follow
            // the same pattern.
            TerminalLog.ErrorReporter.logException(
                IllegalArgumentException("MergeIssueDialog hostsnippet_set SnippetHostDBModel is null")
            )
            "Host'n'Snippet bulk model with localId = $localId; remoteId = $remoteId"
        }
    }

    /**
     * Shows the port knocking title when the row is found. Otherwise it reports an exception and
     * returns text with both ids.
     */
    private fun portKnockingDescription(localId: Long?, remoteId: Long?): String {
        val portKnockingDBAdapter = ServiceLocator.getInstance().portKnockingDb

        val portKnockingDBModel = when {
            localId != null -> portKnockingDBAdapter.getItemByLocalId(localId) as? PortKnockingDBModel
            remoteId != null -> portKnockingDBAdapter.getItemByRemoteId(remoteId) as? PortKnockingDBModel
            else -> null
        }

        return if (portKnockingDBModel != null) {
            "Port knocking model ${portKnockingDBModel.title}"
        } else {
            TerminalLog.ErrorReporter.logException(
                IllegalArgumentException("MergeIssueDialog portknocking_set PortKnockingDBModel is null")
            )
            "Port knocking model with localId = $localId; remoteId = $remoteId"
        }
    }

    /**
     * Shows the snippet title when found. Otherwise it reports an exception and falls back to both
     * ids.
     */
    private fun snippetDescription(localId: Long?, remoteId: Long?): String {
        val snippetDBAdapter = ServiceLocator.getInstance().snippetDb

        val snippetDBModel = when {
            localId != null -> snippetDBAdapter.getItemByLocalId(localId) as? SnippetDBModel
            remoteId != null -> snippetDBAdapter.getItemByRemoteId(remoteId) as? SnippetDBModel
            else -> null
        }

        return if (snippetDBModel != null) {
            "Snippet model ${snippetDBModel.title}"
        } else {
            TerminalLog.ErrorReporter.logException(
                IllegalArgumentException("MergeIssueDialog snippet_set SnippetDBModel is null")
            )
            "Snippet model with localId = $localId; remoteId = $remoteId"
        }
    }

    /**
     * The description spans two lines: the host, then the stored public key after a newline.
     */
    private fun knownHostDescription(localId: Long?, remoteId: Long?): String {
        val knownHostsDBAdapter = ServiceLocator.getInstance().knownHostsDb

        val knownHostDBModel = when {
            localId != null -> knownHostsDBAdapter.getItemByLocalId(localId) as? KnownHostsDBModel
            remoteId != null -> knownHostsDBAdapter.getItemByRemoteId(remoteId) as? KnownHostsDBModel
            else -> null
        }

        return if (knownHostDBModel != null) {
            "Known host ${knownHostDBModel.host}\n" +
                    knownHostDBModel.publicKey
        } else {
            TerminalLog.ErrorReporter.logException(
                IllegalArgumentException("MergeIssueDialog knownhost_set KnownHostDBModel is null")
            )
            "Known host model with localId = $localId; remoteId = $remoteId"
        }
    }

    /**
     * Interpolates chainigHosts directly into the text, so the dialog shows whatever string form
     * that property produces.
     */
    private fun hostChainDescription(localId: Long?, remoteId: Long?): String {
        val hostChainDBAdapter = ServiceLocator.getInstance().chainHostsDb

        val hostChainDBModel = when {
            localId != null -> hostChainDBAdapter.getItemByLocalId(localId) as? ChainHostsDBModel
            remoteId != null -> hostChainDBAdapter.getItemByRemoteId(remoteId) as? ChainHostsDBModel
            else -> null
        }

        return if (hostChainDBModel != null) {
            "Host chain ${hostChainDBModel.chainigHosts}"
        } else {
            TerminalLog.ErrorReporter.logException(
                IllegalArgumentException("MergeIssueDialog hostchain_set ChainHostsDBModel is null")
            )
            "Host chain model with localId = $localId; remoteId = $remoteId"
        }

    }

    /**
     * Hosts and child groups are detached before the group row is removed, so none of them is left
     * pointing at a removed id. A remote id is first turned into the row, because references hold
     * the local idInDatabase. If no row has that remote id, nothing changes.
     */
    private fun deleteGroup(localId: Long?, remoteId: Long?) {
        val groupDBAdapter = ServiceLocator.getInstance().groupDb

        if (localId != null) {
            clearGroupReferences(localId)
            groupDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val groupDBModel = groupDBAdapter.getItemByRemoteId(remoteId!!) as? GroupDBModel

            if (groupDBModel != null) {
                clearGroupReferences(groupDBModel.idInDatabase)
                groupDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Deletes the host's tag links and snippet links outright instead of clearing a column, then
     * deletes the host. The remote-id path looks up the row first, as deleteGroup does.
     */
    private fun deleteHost(localId: Long?, remoteId: Long?) {
        val hostsDBAdapter = ServiceLocator.getInstance().hostsDb

        if (localId != null) {
            deleteHostReferences(localId)
            hostsDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val hosDBModel = hostsDBAdapter.getItemByRemoteId(remoteId!!) as? HostDBModel

            if (hosDBModel != null) {
                deleteHostReferences(hosDBModel.idInDatabase)
                hostsDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Sets ssh_config_id to null on hosts and groups that use the config, then deletes the config.
     * Those hosts and groups stay in place.
     */
    private fun deleteSshConfig(localId: Long?, remoteId: Long?) {
        val sshConfigDBAdapter = ServiceLocator.getInstance().sshConfigDb

        if (localId != null) {
            clearSshConfigReferences(localId)
            sshConfigDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val sshRemoteConfigDBModel =
                sshConfigDBAdapter.getItemByRemoteId(remoteId!!) as? SshRemoteConfigDBModel

            if (sshRemoteConfigDBModel != null) {
                clearSshConfigReferences(sshRemoteConfigDBModel.idInDatabase)
                sshConfigDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Sets telnet_config_id to null on the hosts and groups that use the config before the config
     * row is removed. Unlike telnetConfigDescription, the remote path uses a safe cast and does
     * nothing when no row matches.
     */
    private fun deleteTelnetConfig(localId: Long?, remoteId: Long?) {
        val telnetConfigDBAdapter = ServiceLocator.getInstance().telnetConfigDb

        if (localId != null) {
            clearTelnetConfigReferences(localId)
            telnetConfigDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val telnetConfigDBModel =
                telnetConfigDBAdapter.getItemByRemoteId(remoteId!!) as? TelnetRemoteConfigDBModel

            if (telnetConfigDBModel != null) {
                clearTelnetConfigReferences(telnetConfigDBModel.idInDatabase)
                telnetConfigDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Only SSH configs are checked for proxy_id before the proxy is removed.
     */
    private fun deleteProxyCommand(localId: Long?, remoteId: Long?) {
        val proxyDBAdapter = ServiceLocator.getInstance().proxyDb

        if (localId != null) {
            clearProxyReferences(localId)
            proxyDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val proxyDBModel = proxyDBAdapter.getItemByRemoteId(remoteId!!) as? ProxyDBModel

            if (proxyDBModel != null) {
                clearProxyReferences(proxyDBModel.idInDatabase)
                proxyDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * An identity can be referenced from SSH configs, telnet configs and proxies. All three have
     * identity_id cleared before the identity is deleted.
     */
    private fun deleteIdentity(localId: Long?, remoteId: Long?) {
        val identityDBAdapter = ServiceLocator.getInstance().identityDb

        if (localId != null) {
            clearIdentityReferences(localId)
            identityDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val identityDBModel = identityDBAdapter.getItemByRemoteId(remoteId!!) as? IdentityDBModel

            if (identityDBModel != null) {
                clearIdentityReferences(identityDBModel.idInDatabase)
                identityDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Removes every tag-host link for the tag, one row at a time by local id, before removing the
     * tag.
     */
    private fun deleteTag(localId: Long?, remoteId: Long?) {
        val tagDBAdapter = ServiceLocator.getInstance().tagDb

        if (localId != null) {
            deleteTagHostReferences(localId)
            tagDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val tagDBModel = tagDBAdapter.getItemByRemoteId(remoteId!!) as? TagDBModel

            if (tagDBModel != null) {
                deleteTagHostReferences(tagDBModel.idInDatabase)
                tagDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * This routine and the next five delete only their own row, with no reference cleanup. Their
     * remote-id path deletes by remote id directly, without first looking up the row.
     */
    private fun deleteTagHost(localId: Long?, remoteId: Long?) {
        val tagHostDBAdapter = ServiceLocator.getInstance().tagHostDb

        if (localId != null) {
            tagHostDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            tagHostDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    private fun deletePortForwardingRule(localId: Long?, remoteId: Long?) {
        val portForwardingRuleDBAdapter = ServiceLocator.getInstance().pfRulesDb

        if (localId != null) {
            portForwardingRuleDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            portForwardingRuleDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    private fun deleteHostSnippet(localId: Long?, remoteId: Long?) {
        val hostSnippetDBAdapter = ServiceLocator.getInstance().snippetHostDb

        if (localId != null) {
            hostSnippetDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            hostSnippetDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    private fun deletePortKnocking(localId: Long?, remoteId: Long?) {
        val portKnockingDBAdapter = ServiceLocator.getInstance().portKnockingDb

        if (localId != null) {
            portKnockingDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            portKnockingDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    /**
     * Snippet-host links for the snippet are removed first, so no host keeps a link to the deleted
     * snippet.
     */
    private fun deleteSnippet(localId: Long?, remoteId: Long?) {
        val snippetDBAdapter = ServiceLocator.getInstance().snippetDb

        if (localId != null) {
            deleteSnippetHostReferences(localId)
            snippetDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val snippetDBModel = snippetDBAdapter.getItemByRemoteId(remoteId!!) as? SnippetDBModel

            if (snippetDBModel != null) {
                deleteSnippetHostReferences(snippetDBModel.idInDatabase)
                snippetDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    private fun deleteKnownHost(localId: Long?, remoteId: Long?) {
        val knownHostsDBAdapter = ServiceLocator.getInstance().knownHostsDb

        if (localId != null) {
            knownHostsDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            knownHostsDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    private fun deleteHostChain(localId: Long?, remoteId: Long?) {
        val chainHostsDBAdapter = ServiceLocator.getInstance().chainHostsDb

        if (localId != null) {
            chainHostsDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            chainHostsDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    /**
     * Identities that point at the key get ssh_key_id cleared, so the identities themselves
     * survive the key's deletion.
     */
    private fun deleteSshKey(localId: Long?, remoteId: Long?) {
        val sshKeyDBAdapter = ServiceLocator.getInstance().sshKeyDb

        if (localId != null) {
            clearSshKeyReferences(localId)
            sshKeyDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val sshKeyDBModel = sshKeyDBAdapter.getItemByRemoteId(remoteId!!) as? SshKeyDBModel

            if (sshKeyDBModel != null) {
                clearSshKeyReferences(sshKeyDBModel.idInDatabase)
                sshKeyDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Each matching row is changed in memory and written back with editByLocalId, one update per
     * row. Hosts lose their groupId, and the groups returned for this id lose their parentGroupId.
     */
    private fun clearGroupReferences(groupId: Long) {
        val groupDBAdapter = ServiceLocator.getInstance().groupDb
        val hostsDBAdapter = ServiceLocator.getInstance().hostsDb

        val hosts = hostsDBAdapter.getItemsListByGroupId(groupId)
        for (hostDBModel in hosts) {
            hostDBModel.groupId = null
            hostsDBAdapter.editByLocalId(hostDBModel.idInDatabase, hostDBModel)
        }

        val groups = groupDBAdapter.getItemsListByGroupId(groupId)
        for (childGroupDBModel in groups) {
            childGroupDBModel.parentGroupId = null
            groupDBAdapter.editByLocalId(childGroupDBModel.idInDatabase, childGroupDBModel)
        }
    }

    /**
     * Removes rows in bulk with a host_id condition, whereas deleteTagHostReferences and
     * deleteSnippetHostReferences load rows and remove them one at a time.
     */
    private fun deleteHostReferences(hostId: Long) {
        val tagHostDBAdapter = ServiceLocator.getInstance().tagHostDb
        val hostSnippetDBAdapter = ServiceLocator.getInstance().snippetHostDb

        tagHostDBAdapter.remove("host_id == $hostId")
        hostSnippetDBAdapter.remove("host_id == $hostId")
    }

    /**
     * Collects every host and group whose ssh_config_id equals the given local id and writes each
     * back with that column set to null. With no matches, nothing is written.
     */
    private fun clearSshConfigReferences(sshConfigId: Long) {
        val hostsDBAdapter = ServiceLocator.getInstance().hostsDb
        val groupsDBAdapter = ServiceLocator.getInstance().groupDb

        val hostDBModels = mutableListOf<HostDBModel>()
        val groupDBModels = mutableListOf<GroupDBModel>()

        hostDBModels.addAll(hostsDBAdapter.getItemList("ssh_config_id = $sshConfigId"))
        groupDBModels.addAll(groupsDBAdapter.getItemList("ssh_config_id = $sshConfigId"))

        for (hostDBModel in hostDBModels) {
            hostDBModel.sshConfigId = null
            hostsDBAdapter.editByLocalId(hostDBModel.idInDatabase, hostDBModel)
        }

        for (groupDBModel in groupDBModels) {
            groupDBModel.sshConfigId = null
            groupsDBAdapter.editByLocalId(groupDBModel.idInDatabase, groupDBModel)
        }
    }

    /**
     * Mirrors clearSshConfigReferences for the telnet_config_id column on hosts and groups.
     */
    private fun clearTelnetConfigReferences(telnetConfigId: Long) {
        val hostsDBAdapter = ServiceLocator.getInstance().hostsDb
        val groupsDBAdapter = ServiceLocator.getInstance().groupDb

        val hostDBModels = mutableListOf<HostDBModel>()
        val groupDBModels = mutableListOf<GroupDBModel>()

        hostDBModels.addAll(hostsDBAdapter.getItemList("telnet_config_id = $telnetConfigId"))
        groupDBModels.addAll(groupsDBAdapter.getItemList("telnet_config_id = $telnetConfigId"))

        for (hostDBModel in hostDBModels) {
            hostDBModel.telnetConfigId = null
            hostsDBAdapter.editByLocalId(hostDBModel.idInDatabase, hostDBModel)
        }

        for (groupDBModel in groupDBModels) {
            groupDBModel.telnetConfigId = null
            groupsDBAdapter.editByLocalId(groupDBModel.idInDatabase, groupDBModel)
        }
    }

    /**
     * Three separate passes, one per table, each rewriting matching rows with identity_id set to
     * null.
     */
    private fun clearIdentityReferences(identityId: Long) {
        val sshConfigDBAdapter = ServiceLocator.getInstance().sshConfigDb
        val telnetConfigDBAdapter = ServiceLocator.getInstance().telnetConfigDb
        val proxyDBAdapter = ServiceLocator.getInstance().proxyDb

        val sshConfigDBModels = sshConfigDBAdapter.getItemList("identity_id = $identityId")
        for (sshConfigDBModel in sshConfigDBModels) {
            sshConfigDBModel.identityId = null
            sshConfigDBAdapter.editByLocalId(sshConfigDBModel.idInDatabase, sshConfigDBModel)
        }

        val telnetConfigDBModels = telnetConfigDBAdapter.getItemList("identity_id = $identityId")
        for (telnetConfigDBModel in telnetConfigDBModels) {
            telnetConfigDBModel.identityId = null
            telnetConfigDBAdapter.editByLocalId(telnetConfigDBModel.idInDatabase, telnetConfigDBModel)
        }

        val proxyDBModels = proxyDBAdapter.getItemList("identity_id = $identityId")
        for (proxyDBModel in proxyDBModels) {
            proxyDBModel.identityId = null
            proxyDBAdapter.editByLocalId(proxyDBModel.idInDatabase, proxyDBModel)
        }
    }

    /**
     * Clears proxy_id on every SSH config that uses the proxy, writing each row back by its local
     * id.
     */
    private fun clearProxyReferences(proxyId: Long) {
        val sshConfigDBAdapter = ServiceLocator.getInstance().sshConfigDb

        val sshConfigDBModels = mutableListOf<SshRemoteConfigDBModel>()
        sshConfigDBModels.addAll(sshConfigDBAdapter.getItemList("proxy_id = $proxyId"))
        for (sshConfigDBModel in sshConfigDBModels) {
            sshConfigDBModel.proxyId = null
            sshConfigDBAdapter.editByLocalId(sshConfigDBModel.idInDatabase, sshConfigDBModel)
        }
    }

    /**
     * Deletes rather than nulls, because a tag-host row has no meaning without its tag.
     */
    private fun deleteTagHostReferences(tagId: Long) {
        val tagHostDBAdapter = ServiceLocator.getInstance().tagHostDb

        val tagHostDBModels = tagHostDBAdapter.getItemList("tag_id = $tagId")
        for (tagHostDBModel in tagHostDBModels) {
            tagHostDBAdapter.removeItemByLocalId(tagHostDBModel.idInDatabase)
        }
    }

    /**
     * Clears ssh_key_id on each identity that uses the key, one update per identity.
     */
    private fun clearSshKeyReferences(sshKeyId: Long) {
        val identityDBAdapter = ServiceLocator.getInstance().identityDb

        val identityDBModels = identityDBAdapter.getItemList("ssh_key_id = $sshKeyId")
        for (identityDBModel in identityDBModels) {
            identityDBModel.sshKeyId = null
            identityDBAdapter.editByLocalId(identityDBModel.idInDatabase, identityDBModel)
        }
    }

    /**
     * Deletes every snippet-host link whose snippet_id matches, one row at a time by local id.
     */
    private fun deleteSnippetHostReferences(snippetId: Long) {
        val snippetHostDBAdapter = ServiceLocator.getInstance().snippetHostDb

        val snippetHostDBModels = snippetHostDBAdapter.getItemList("snippet_id = $snippetId")
        for (snippetHostDBModel in snippetHostDBModels) {
            snippetHostDBAdapter.removeItemByLocalId(snippetHostDBModel.idInDatabase)
        }
    }

    /**
     * Set names as they arrive in BulkBadRequest.objectType. describeObject compares against
     * setName, so changing a value here sends that type to the unknown-type branch, where it gets
     * no resolver.
     */
    enum class ObjectSetType(val setName: String) {
        Group("group_set"),
        SshConfig("sshconfig_set"),
        TelnetConfig("telnetconfig_set"),
        Host("host_set"),
        Identity("identity_set"),
        PfRule("pfrule_set"),
        Tag("tag_set"),
        TagHost("taghost_set"),
        HostSnippet("hostsnippet_set"),
        Proxy("proxycommand_set"),
        PortKnocking("portknocking_set"),
        Snippet("snippet_set"),
        KnownHost("knownhost_set"),
        HostChain("hostchain_set"),
        SshKey("sshkeycrypt_set")
    }
}
