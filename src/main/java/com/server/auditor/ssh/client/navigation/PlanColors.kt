package com.server.auditor.ssh.client.navigation

// The colours of the plan choice's header, shadows, title, content and bottom sheet for one plan page
// (ChoosePlanFragment animates from those of the page shown before).
data class PlanColors(
    val header: Int,
    val shadow: Int,
    val title: Int,
    val contentBackground: Int,
    val bottomBackground: Int,
    val bottomShadow: Int
)
