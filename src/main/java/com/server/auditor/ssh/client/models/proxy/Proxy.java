package com.server.auditor.ssh.client.models.proxy;

import com.server.auditor.ssh.client.models.Identity;

public class Proxy {

    private final Long mId;
    private ProxyType mType;
    private String mHost;
    private int mPort;
    private Identity mIdentity;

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
}
