/*
 * Pairs member public keys with PagingMeta; Gson matches objects and meta by their property names.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

data class TeamMemberPublicKeyCollection(
    val objects: List<TeamMemberPublicKey>,
    val meta: PagingMeta
)
