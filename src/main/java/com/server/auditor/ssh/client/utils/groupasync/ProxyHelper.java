/*
 * Keeps proxy records and the identities they use in step. saveProxy posts a new proxy, first
 * posting a new identity for it when needed. deleteProxy removes the proxy together with its
 * identity when that identity is hidden. updateProxy compares type, host, port and identity of the
 * stored proxy with the incoming one and sends a single putItem only when something changed.
 * updateProxyIdentity reports whether the proxy's identity link changed, so updateProxy can fold
 * that result into its change flag.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.models.proxy.Proxy;

public class ProxyHelper {

    /**
     * An existing proxy (id > 0) is returned unchanged without comparing its fields; edits to it
     * go through updateProxy.
     */
    public static Long saveProxy(Proxy proxy) {
        if (proxy == null)
            return null;
        if (proxy.getId() > 0) {
            return proxy.getId();
        }

        // The proxy type is stored as its enum constant name.
        ProxyDBModel proxyDBModel = new ProxyDBModel(proxy.getType().name(),
                proxy.getHost(), proxy.getPort());

        if (proxy.getIdentity() != null) {
            Long proxyIdentityId;
            // An identity that already has an id is linked directly; a new one is posted first and
            // linked by the id saveIdentity returns.
            if (proxy.getIdentity().getId() > 0) {
                proxyIdentityId = proxy.getIdentity().getId();
            } else {
                proxyIdentityId = IdentityHelper.saveIdentity(proxy.getIdentity());
            }
            proxyDBModel.setIdentityId(proxyIdentityId);
        }
        return ServiceLocator.getInstance().getProxyApi().postItem(proxyDBModel);
    }

    public static void deleteProxy(long proxyId) {
        ProxyDBModel proxyModel = ServiceLocator.getInstance().getProxyDb().getItemByLocalId(proxyId);
        if (proxyModel == null)
            return;

        // Only a hidden identity is deleted along with the proxy. deleteIdentity also clears this
        // proxy's identityId through unlinkProxies before the proxy itself is deleted below.
        if (proxyModel.getIdentityId() != null && proxyModel.getIdentityId() > 0) {
            IdentityDBModel identityModel = ServiceLocator.getInstance().getIdentityDb()
                    .getItemByLocalId(proxyModel.getIdentityId());
            if (identityModel != null && !identityModel.isVisible()) {
                IdentityHelper.deleteIdentity(proxyModel.getIdentityId());
            }
        }
        ServiceLocator.getInstance().getProxyApi().deleteItem(proxyModel);
    }

    /**
     * Returns the incoming proxy id, or null when the id is > 0 but no stored proxy exists. For an
     * id <= 0 nothing is written and that id, for example 0, is returned as is.
     */
    public static Long updateProxy(Proxy proxy) {
        boolean updated = false;
        long proxyId = proxy.getId();

        if (proxyId > 0) {
            ProxyDBModel proxyDBModel = ServiceLocator.getInstance().getProxyDb().getItemByLocalId(proxyId);
            if (proxyDBModel == null)
                return null;

            if (!proxyDBModel.getType().equals(proxy.getType().name())) {
                proxyDBModel.setType(proxy.getType().name());
                updated = true;
            }

            if (!proxyDBModel.getHost().equals(proxy.getHost())) {
                proxyDBModel.setHost(proxy.getHost());
                updated = true;
            }

            if (proxyDBModel.getPort() != proxy.getPort()) {
                proxyDBModel.setPort(proxy.getPort());
                updated = true;
            }

            // The non-short-circuit |= makes sure updateProxyIdentity always runs, even when an
            // earlier field already set updated.
            updated |= updateProxyIdentity(proxy, proxyDBModel);

            if (updated)
                ServiceLocator.getInstance().getProxyApi().putItem(proxyDBModel);
        }

        return  proxyId;
    }

    /**
     * Returns true when the proxy's identityId was changed. If both the incoming and the stored
     * identity are hidden, the stored one is edited in place with its own put. If the stored one
     * is hidden and the incoming one visible, the stored one is deleted and the incoming id
     * linked. A visible stored identity, or no stored link, makes the proxy link whatever
     * saveIdentity returns. A link to a missing identity row is cleared. With no incoming
     * identity, a hidden stored one is deleted and the link dropped.
     */
    private static boolean updateProxyIdentity(Proxy proxy, ProxyDBModel proxyDBModel) {
        boolean updated = false;
        if (proxy.getIdentity() != null) {
            if (proxyDBModel.getIdentityId() != null) {
                IdentityDBModel identityDBModel = ServiceLocator.getInstance().getIdentityDb()
                        .getItemByLocalId(proxyDBModel.getIdentityId());
                if (identityDBModel != null) {
                    if (!identityDBModel.isVisible()) {
                        if (!proxy.getIdentity().isVisible()) {
                            boolean identityUpdate = false;
                            // A null incoming username always counts as a change and is written
                            // through, clearing the stored username; the password check below
                            // works the same way.
                            if (proxy.getIdentity().getUsername() == null
                                    || !proxy.getIdentity().getUsername().equals(identityDBModel.getUsername())) {
                                identityDBModel.setUsername(proxy.getIdentity().getUsername());
                                identityUpdate = true;
                            }

                            if (proxy.getIdentity().getPassword() == null
                                    || !proxy.getIdentity().getPassword().equals(identityDBModel.getPassword())) {
                                identityDBModel.setPassword(proxy.getIdentity().getPassword());
                                identityUpdate = true;
                            }
                            // An in-place edit leaves the proxy's identityId as it is, so updated
                            // stays false on this path.
                            if (identityUpdate) {
                                ServiceLocator.getInstance().getIdentityApi().putItem(identityDBModel);
                            }
                        } else {
                            updated = true;
                            ServiceLocator.getInstance().getIdentityApi().deleteItem(identityDBModel);
                            proxyDBModel.setIdentityId(proxy.getIdentity().getId());
                        }
                    } else {
                        updated = true;
                        proxyDBModel.setIdentityId(IdentityHelper.saveIdentity(proxy.getIdentity()));
                    }
                } else {
                    // The stored id points at no identity row, so that link is cleared even though
                    // an identity was supplied.
                    updated = true;
                    proxyDBModel.setIdentityId(null);
                }
            } else {
                updated = true;
                proxyDBModel.setIdentityId(IdentityHelper.saveIdentity(proxy.getIdentity()));
            }
        } else if (proxyDBModel.getIdentityId() != null) {
            IdentityDBModel identityDBModel = ServiceLocator.getInstance().getIdentityDb().getItemByLocalId(proxyDBModel.getIdentityId());
            if (identityDBModel != null && !identityDBModel.isVisible()) {
                IdentityHelper.deleteIdentity(proxyDBModel.getIdentityId());
            }
            updated = true;
            proxyDBModel.setIdentityId(null);
        }
        return updated;
    }
}
