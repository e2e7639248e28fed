/*
 * Holds the from and until bounds of PersonalSubscriptionResponse's current period as unparsed
 * strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class CurrentPeriodReponse(
    @SerializedName("from")
    val from: String,
    @SerializedName("until")
    val until: String,
)
