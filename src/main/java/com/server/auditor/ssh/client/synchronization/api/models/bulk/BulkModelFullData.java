/*
 * The server's answer to a sync bulk request, read by Gson: one list per kind of item under the
 * same set names as BulkModel, the deletions in a DeleteSet, and the server's time under now. Its
 * lists hold full-data models instead of bulk items, and it has no behaviour beyond its fields.
 * Because the class has a no-argument constructor, Gson runs the field initializers first, so a
 * set absent from the answer stays an empty list that can be iterated without a null check; only
 * an explicit null in the JSON replaces it with null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;

import java.util.ArrayList;
import java.util.List;

/** The server's answer to a bulk request: every set changed since the last sync, the deletions and its time. */
public class BulkModelFullData {

    /**
     * The server's time comes under now, not last_synced as in BulkModel, and lands in a field
     * named lastSync.
     */
    @SerializedName("now")
    public String lastSync;

    @SerializedName("sshkeycrypt_set")
    public List<SshKeyFullData> sshKeys = new ArrayList<>();

    /**
     * Field names differ from BulkModel for the same key: identity_set lands in sshIdentities here
     * but in identities there, and the config identity and multikey fields end in Set.
     */
    @SerializedName("identity_set")
    public List<IdentityFullData> sshIdentities = new ArrayList<>();

    @SerializedName("sshconfig_set")
    public List<SshConfigFullData> sshConfigs = new ArrayList<>();

    @SerializedName("telnetconfig_set")
    public List<TelnetConfigFullData> telnetConfigs = new ArrayList<>();

    @SerializedName("proxycommand_set")
    public List<ProxyFullData> proxies = new ArrayList<>();

    @SerializedName("group_set")
    public List<GroupFullData> groups = new ArrayList<>();

    @SerializedName("host_set")
    public List<HostFullData> hosts = new ArrayList<>();

    @SerializedName("pfrule_set")
    public List<RuleFullData> pfRules = new ArrayList<>();

    @SerializedName("tag_set")
    public List<TagFullData> tags = new ArrayList<>();

    @SerializedName("knownhost_set")
    public List<KnownHostFullData> knownHosts = new ArrayList<>();

    /**
     * taghost_set and hostchain_set have their own full-data types here, where BulkModel types
     * them only as Shareable.
     */
    @SerializedName("taghost_set")
    public List<TagHostFullData> tagHosts = new ArrayList<>();

    @SerializedName("hostsnippet_set")
    public List<SnippetHostFullData> snippetHosts = new ArrayList<>();

    @SerializedName("hostchain_set")
    public List<ChainHostFullData> chainHosts = new ArrayList<>();

    @SerializedName("snippet_set")
    public List<SnippetFullData> snippets = new ArrayList<>();

    @SerializedName("portknocking_set")
    public List<PortKnockingFullData> portKnockings = new ArrayList<>();

    @SerializedName("sshconfigidentity_set")
    public List<SshConfigIdentityFullData> sshConfigIdentitySet = new ArrayList<>();

    @SerializedName("telnetconfigidentity_set")
    public List<TelnetConfigIdentityFullData> telnetConfigIdentitySet = new ArrayList<>();

    @SerializedName("multikey_set")
    public List<MultiKeyFullData> multiKeySet = new ArrayList<>();

    /**
     * Deletions by server id under the same set keys; an answer without delete_sets keeps this
     * empty DeleteSet.
     */
    @SerializedName("delete_sets")
    public DeleteSet deleteSet = new DeleteSet();
}
