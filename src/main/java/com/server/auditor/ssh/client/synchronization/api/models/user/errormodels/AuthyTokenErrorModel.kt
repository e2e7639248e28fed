package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import com.google.gson.annotations.SerializedName

/**
 * A sign-in refused for its two-factor code: authyErrors when the account needs a code and none was
 * given (the screens then ask for it), authyTokenErrors when the code given was refused (they show why).
 */
class AuthyTokenErrorModel {

    @SerializedName("authy_errors")
    var authyErrors: Array<String>? = null

    @SerializedName("authy_token")
    var authyTokenErrors: Array<String>? = null

    val isAuthiCodeRequired: Boolean
        get() = !authyErrors.isNullOrEmpty()

    val isAuthyCode: Boolean
        get() = !authyTokenErrors.isNullOrEmpty()

    val authyError: String?
        get() = authyTokenErrors?.firstOrNull()
}
