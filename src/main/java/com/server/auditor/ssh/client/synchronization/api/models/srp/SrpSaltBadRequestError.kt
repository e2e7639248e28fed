/*
 * Holds the "detail" text of an error answer, read by Gson.
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import com.google.gson.annotations.SerializedName

data class SrpSaltBadRequestError(
    @SerializedName("detail")
    val detail: String,
)
