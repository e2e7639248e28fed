/*
 * Reads the encryption_schema field of a feature-toggle reply as a plain, unchecked string.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class FeatureTogglesResponse(
    @SerializedName("encryption_schema")
    val encryptionSchema: String,
)
