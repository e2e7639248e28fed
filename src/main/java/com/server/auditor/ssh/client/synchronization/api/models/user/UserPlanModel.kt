package com.server.auditor.ssh.client.synchronization.api.models.user

/** The account's plan and user id as the analytics stand-in identifies the user with them. */
data class UserPlanModel(
    val planType: String?,
    val userId: Long?,
)
