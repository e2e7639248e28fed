package com.server.auditor.ssh.client.fragments.hostngroups

/**
 * The view types of the hosts-and-groups lists' items ([ListItem.getType]). Items that take a
 * whole row of the grid (the empty and loading views, like HeaderContainer's -1) have negative types, as
 * GridColumnAdjuster reads them.
 */
class MessageCatalog {
    companion object {
        val emptyViewType: Int = -2
        val loadingViewType: Int = -3
        val groupViewType: Int = 0
        val hostViewType: Int = 1
        val recentConnectionViewType: Int = 3
    }
}
