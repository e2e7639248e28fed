package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * The request that moves a team (trial) back to the personal plan (DowngradeToPersonalViewModel): the
 * shared part of the vault, encrypted anew for the personal vault, to keep.
 */
data class DeactivateTeamRequestBody(
    @SerializedName("terminal_objects")
    val terminalObjects: DeactivateTeamTerminalObjects
)

/** The vault's items of each kind, as the bulk mappers convert them. */
data class DeactivateTeamTerminalObjects(
    @SerializedName("groups") val groups: List<Any>,
    @SerializedName("ssh_configs") val sshConfigs: List<Any>,
    @SerializedName("telnet_configs") val telnetConfigs: List<Any>,
    @SerializedName("hosts") val hosts: List<Any>,
    @SerializedName("ssh_identities") val sshIdentities: List<Any>,
    @SerializedName("yubikeys") val yubikeys: List<Any>,
    @SerializedName("tags") val tags: List<Any>,
    @SerializedName("identity_tags") val identityTags: List<Any>,
    @SerializedName("public_keys") val publicKeys: List<Any>,
    @SerializedName("proxies") val proxies: List<Any>,
    @SerializedName("snippets") val snippets: List<Any>,
    @SerializedName("snippet_tags") val snippetTags: List<Any>,
    @SerializedName("custom_identities") val customIdentities: List<Any>,
    @SerializedName("known_hosts") val knownHosts: List<Any>,
    @SerializedName("custom_identity_tags") val customIdentityTags: List<Any>
)
