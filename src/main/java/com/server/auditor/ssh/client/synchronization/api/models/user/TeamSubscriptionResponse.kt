package com.server.auditor.ssh.client.synchronization.api.models.user

/** The team's subscription: the same fields as the personal one. */
typealias TeamSubscriptionResponse = PersonalSubscriptionResponse
