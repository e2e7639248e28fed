package com.server.auditor.ssh.client.models.proxy;

import com.server.auditor.ssh.client.models.Identity;

import java.io.Serializable;

public class Proxy implements Serializable {

    private Long mId;
    private ProxyType mType;
    private String mHost;
    private int mPort;
    private Identity mIdentity;

    /** A proxy typed in the editor, not saved yet. */
    public Proxy(ProxyType type, String host, int port, Identity identity) {
        this(null, type, host, port, identity);
    }

    public Proxy(Long id, ProxyType type, String host, int port, Identity identity) {
        mId = id;
        mType = type;
        mHost = host;
        mPort = port;
        mIdentity = identity;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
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
