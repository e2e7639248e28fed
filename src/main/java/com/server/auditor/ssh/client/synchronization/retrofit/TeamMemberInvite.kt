/*
 * Request body holding one email address, which Gson writes under the key email.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class TeamMemberInvite(
    @SerializedName("email") val email: String
)
