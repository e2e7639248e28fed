package com.server.auditor.ssh.client.navigation

// The colours of a plan slide on the plan choice (ChoosePlanFragment), kept to animate to the next one.
internal data class PlanColors(
    val header: Int,
    val shadow: Int,
    val title: Int,
    val contentBackground: Int,
    val bottomBackground: Int,
    val bottomShadow: Int
)
