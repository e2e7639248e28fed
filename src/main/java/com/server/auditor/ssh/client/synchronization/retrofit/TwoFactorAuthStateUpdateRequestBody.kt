/*
 * Request body that Gson writes with the two-factor flag under the key two_factor_auth.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class TwoFactorAuthStateUpdateRequestBody(
    @SerializedName(value = "two_factor_auth") val twoFactorAuth: Boolean
)
