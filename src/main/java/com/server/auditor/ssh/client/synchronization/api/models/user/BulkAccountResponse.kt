package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The account as the server describes it: its plan, trial, subscriptions and team. */
data class BulkAccountResponse(
    @SerializedName("trial")
    val trial: TrialResponse?,
    @SerializedName("student")
    val student: StudentResponse?,
    @SerializedName("personal_subscription")
    val personalSubscription: PersonalSubscriptionResponse?,
    @SerializedName("team_subscription")
    val teamSubscription: TeamSubscriptionResponse?,
    @SerializedName("account")
    val account: AccountResponse?,
    @SerializedName("team")
    val team: TeamResponse?,
)
