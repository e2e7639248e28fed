/*
 * Describes a proxy by type, host, port and identity. It is built either from a saved database
 * row, with its identity looked up through the app's content resolver, or from values typed in.
 * Every constructor goes through setId, so getId never returns null and -1 marks a proxy that is
 * not saved yet.
 */
package com.server.auditor.ssh.client.models.proxy;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SerializedParcelable;

public class Proxy extends SerializedParcelable {

    private Long mId;
    private ProxyType mType;
    private String mHost;
    /**
     * A primitive int, so unlike the Integer port of the connection settings it has no unset
     * value.
     */
    private int mPort;
    private Identity mIdentity;

    /** A saved proxy, with its identity read from the vault. */
    public Proxy(ProxyDBModel model) {
        // Enum.valueOf throws IllegalArgumentException when the stored type is not the exact name
        // of a ProxyType constant.
        this(model.getIdInDatabase(), ProxyType.valueOf(model.getType()), model.getHost(), model.getPort(),
                identityOf(model.getIdentityId()));
    }

    private static Identity identityOf(Long identityId) {
        // No identity id means no lookup and a proxy without an identity.
        if (identityId == null) {
            return null;
        }
        // A synchronous query by local id; when no row is found the proxy simply has no identity
        // and nothing fails.
        IdentityDBModel identity = new IdentityDBAdapter(TermiusApplication.getAppContext().getContentResolver())
                .getItemByLocalId(identityId);
        return identity == null ? null : identity.convertToIdentity();
    }

    /** A proxy typed in the editor, not saved yet. */
    public Proxy(ProxyType type, String host, int port, Identity identity) {
        this(null, type, host, port, identity);
    }

    public Proxy(Long id, ProxyType type, String host, int port, Identity identity) {
        setId(id);
        mType = type;
        mHost = host;
        mPort = port;
        mIdentity = identity;
    }

    public Long getId() {
        return mId;
    }

    /** Sets the local id; null (a proxy not saved yet) is -1, as for an identity. */
    public void setId(Long id) {
        // Example: setId(null) stores -1L, and setId(7L) stores 7.
        mId = id == null ? -1L : id;
    }

    public ProxyType getType() {
        return mType;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public Identity getIdentity() {
        return mIdentity;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }
}
