/*
 * The outgoing body of a sync bulk request: one list per kind of item keyed by its set name, a
 * DeleteSet under delete_sets and the last sync time under last_synced. Every list and the
 * DeleteSet start empty, so a kind with nothing to send goes out as an empty array, not as a
 * missing key, and items can be added to any list without a null check. The set names are the same
 * keys BulkModelFullData and DeleteSet use, and the identity link creators pass identity_set,
 * sshconfig_set and telnetconfig_set as reference names, so a renamed key here would no longer
 * match them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;

import java.util.ArrayList;
import java.util.List;

/** A bulk request: the items changed since the last sync, set by set, the ids deleted, and the time of the last sync. */
public class BulkModel {

    /**
     * Left null unless set, in which case Gson omits the key by default.
     */
    @SerializedName("last_synced")
    public String lastSynced;

    @SerializedName("sshkeycrypt_set")
    public List<SshKeyBulk> sshKeys = new ArrayList<>();

    @SerializedName("identity_set")
    public List<IdentityBulk> identities = new ArrayList<>();

    @SerializedName("sshconfig_set")
    public List<SshConfigBulk> sshConfigs = new ArrayList<>();

    @SerializedName("telnetconfig_set")
    public List<TelnetConfigBulk> telnetConfigs = new ArrayList<>();

    @SerializedName("proxycommand_set")
    public List<ProxyBulk> proxies = new ArrayList<>();

    @SerializedName("group_set")
    public List<GroupBulk> groups = new ArrayList<>();

    @SerializedName("host_set")
    public List<HostBulk> hosts = new ArrayList<>();

    @SerializedName("pfrule_set")
    public List<RuleBulk> pfRules = new ArrayList<>();

    @SerializedName("tag_set")
    public List<TagBulk> tags = new ArrayList<>();

    /**
     * Typed only as Shareable, so this list and chainHosts accept any item implementing that
     * interface, and Gson writes each element by its runtime class.
     */
    @SerializedName("taghost_set")
    public List<Shareable> tagHosts = new ArrayList<>();

    @SerializedName("hostsnippet_set")
    public List<SnippetHostBulk> snippetHosts = new ArrayList<>();

    @SerializedName("hostchain_set")
    public List<Shareable> chainHosts = new ArrayList<>();

    @SerializedName("snippet_set")
    public List<SnippetBulk> snippets = new ArrayList<>();

    @SerializedName("knownhost_set")
    public List<KnownHostBulk> knownHosts = new ArrayList<>();

    @SerializedName("portknocking_set")
    public List<PortKnockingBulk> portKnockings = new ArrayList<>();

    @SerializedName("sshconfigidentity_set")
    public List<SshConfigIdentityBulk> sshConfigIdentities = new ArrayList<>();

    @SerializedName("telnetconfigidentity_set")
    public List<TelnetConfigIdentityBulk> telnetConfigIdentities = new ArrayList<>();

    @SerializedName("multikey_set")
    public List<MultiKeyBulk> multiKeys = new ArrayList<>();

    /**
     * Deletions go by id on the server in the nested DeleteSet, under delete_sets, with the same
     * set names as the lists above.
     */
    @SerializedName("delete_sets")
    public DeleteSet deleteSet = new DeleteSet();
}
