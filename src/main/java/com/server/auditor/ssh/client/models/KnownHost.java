package com.server.auditor.ssh.client.models;

import java.util.Objects;

/**
 * A server key the user accepted, as the known hosts list shows it: its local id, the host
 * ("host" or "[host]:port"), the key, and whether a saved host has that address.
 */
public class KnownHost extends SerializedParcelable {

    private final long mId;
    private final String mHost;
    private final String mKey;
    private final boolean mIsInHosts;

    public KnownHost(long id, String host, String key, boolean isInHosts) {
        mId = id;
        mHost = host;
        mKey = key;
        mIsInHosts = isInHosts;
    }

    public long getId() {
        return mId;
    }

    public String getHost() {
        return mHost;
    }

    public String getKey() {
        return mKey;
    }

    public boolean getIsInHosts() {
        return mIsInHosts;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KnownHost)) {
            return false;
        }
        KnownHost knownHost = (KnownHost) other;
        return mId == knownHost.mId && Objects.equals(mHost, knownHost.mHost) && Objects.equals(mKey, knownHost.mKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mHost, mKey);
    }
}
