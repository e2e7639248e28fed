package com.server.auditor.ssh.client.synchronization.api.models.user

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** A successful sign-in: the account's API key and its description. */
data class AuthResponseModel(
    val apiKey: ApiKey,
    val bulkAccountResponse: BulkAccountResponse,
)
