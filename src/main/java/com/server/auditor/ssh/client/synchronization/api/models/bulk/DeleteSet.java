/*
 * Lists, for each set name, the server ids of the items deleted; BulkModel sends one under
 * delete_sets and BulkModelFullData reads one from the same key. Every list starts empty and is
 * public and mutable, so ids are added straight to the list of their set, and a set with no
 * deletions is written as an empty array. The eighteen keys match the set names of both models one
 * for one, so these keys are kept alike across the three classes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The ids on the server of the items deleted, one list for each set (sent and received alike). */
public class DeleteSet {

    @SerializedName("sshkeycrypt_set")
    public List<Long> sshKeys = new ArrayList<>();

    @SerializedName("identity_set")
    public List<Long> identities = new ArrayList<>();

    @SerializedName("sshconfig_set")
    public List<Long> sshConfigs = new ArrayList<>();

    @SerializedName("telnetconfig_set")
    public List<Long> telnetConfigs = new ArrayList<>();

    @SerializedName("proxycommand_set")
    public List<Long> proxies = new ArrayList<>();

    @SerializedName("group_set")
    public List<Long> groups = new ArrayList<>();

    @SerializedName("host_set")
    public List<Long> hosts = new ArrayList<>();

    @SerializedName("pfrule_set")
    public List<Long> pfRules = new ArrayList<>();

    @SerializedName("tag_set")
    public List<Long> tags = new ArrayList<>();

    @SerializedName("taghost_set")
    public List<Long> tagHosts = new ArrayList<>();

    @SerializedName("hostsnippet_set")
    public List<Long> snippetHosts = new ArrayList<>();

    @SerializedName("hostchain_set")
    public List<Long> chainHosts = new ArrayList<>();

    @SerializedName("snippet_set")
    public List<Long> snippets = new ArrayList<>();

    @SerializedName("knownhost_set")
    public List<Long> knownHosts = new ArrayList<>();

    @SerializedName("portknocking_set")
    public List<Long> portKnockings = new ArrayList<>();

    @SerializedName("sshconfigidentity_set")
    public List<Long> sshConfigIdentities = new ArrayList<>();

    @SerializedName("telnetconfigidentity_set")
    public List<Long> telnetConfigIdentities = new ArrayList<>();

    @SerializedName("multikey_set")
    public List<Long> multiKeys = new ArrayList<>();
}
