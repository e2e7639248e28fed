package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.ProxyDBModel

/** Matches shared proxies that use the identity with [identityId]. */
internal class ProxyIdentitySharedFilter(private val identityId: Long) :
    (ProxyDBModel) -> Boolean {

    override fun invoke(proxy: ProxyDBModel): Boolean = matches(proxy)

    fun matches(proxy: ProxyDBModel): Boolean {
        return proxy.identityId == identityId && proxy.isShared
    }
}
