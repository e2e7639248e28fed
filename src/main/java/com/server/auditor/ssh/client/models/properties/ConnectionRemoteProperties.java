package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.database.models.config.base.BaseRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/** Settings of a connection over the network: the port and the identity that signs in. */
public abstract class ConnectionRemoteProperties extends ConnectionProperties {

    protected Integer mPort;
    protected Identity mIdentity;

    protected ConnectionRemoteProperties() {
    }

    protected ConnectionRemoteProperties(Long dbId, String colorScheme, Integer fontSize, String charset,
                                         Integer port, Identity identity) {
        super(dbId, colorScheme, fontSize, charset);
        mPort = port;
        mIdentity = identity;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    /** The port, or the protocol's own (22 for SSH, 23 for Telnet) where none is set. */
    public int getPortOrDefaultValue() {
        return mPort == null || mPort == 0 ? getDefaultPort() : mPort;
    }

    protected abstract int getDefaultPort();

    public Identity getIdentity() {
        return mIdentity;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    /** The user name of the identity; null without one. */
    public String getUser() {
        return mIdentity == null ? null : mIdentity.getUsername();
    }

    public String getPassword() {
        return mIdentity == null ? null : mIdentity.getPassword();
    }

    /** Writes the settings every remote config row has (id, port, colour scheme, font size, charset). */
    protected <T extends BaseRemoteConfigDBModel> T fillDBModel(T model) {
        if (mDbId != null) {
            model.setIdInDatabase(mDbId);
        }
        model.setPort(mPort);
        model.setColorScheme(mColorScheme);
        model.setFontSize(mFontSize);
        model.setCharset(mCharset);
        return model;
    }

    /** The proxy the connection goes through; only SSH settings have one. */
    public Proxy getProxy() {
        return null;
    }

    /** Whether the cursor blinks: a setting of older versions these settings do not hold (null). */
    public Boolean isCursorBlink() {
        return null;
    }
}
