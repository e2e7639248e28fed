package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import app.terminal.type.OsType;

/** What every connection holds: the address, the alias and the settings of each kind of session. */
public abstract class BaseConnection implements Connection {

    protected long mId = -1L;
    protected String mHost;
    protected String mAlias;
    protected SshProperties mSshProperties;
    protected TelnetProperties mTelnetProperties;
    protected LocalProperties mLocalProperties;
    protected OsType mOsModelType = OsType.Unknown;
    protected Boolean mBackspaceType;

    protected BaseConnection() {
    }

    protected BaseConnection(String host, String alias, SshProperties sshProperties,
                             TelnetProperties telnetProperties, LocalProperties localProperties) {
        mHost = host;
        mAlias = alias;
        mSshProperties = sshProperties;
        mTelnetProperties = telnetProperties;
        mLocalProperties = localProperties;
    }

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public Long getHostId() {
        return mId;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    @Override
    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    /** Which sessions the settings allow: local, SSH, Telnet, both or none. */
    @Override
    public ConnectionType getType() {
        if (mLocalProperties != null) {
            return ConnectionType.local;
        }
        if (mSshProperties != null && mTelnetProperties != null) {
            return ConnectionType.both_ssh_telnet;
        }
        if (mSshProperties != null) {
            return ConnectionType.ssh;
        }
        if (mTelnetProperties != null) {
            return ConnectionType.telnet;
        }
        return ConnectionType.none;
    }

    @Override
    public HostType getHostType() {
        return mLocalProperties != null ? HostType.local : HostType.remote;
    }

    @Override
    public GroupDBModel getGroup() {
        return null;
    }

    @Override
    public OsType getOsModelType() {
        return mOsModelType;
    }

    public void setOsModelType(OsType osModelType) {
        mOsModelType = osModelType;
    }

    @Override
    public SshProperties getSshProperties() {
        return mSshProperties;
    }

    @Override
    public SshProperties getSafeSshProperties() {
        return mSshProperties != null ? mSshProperties : new SshProperties();
    }

    public SshProperties getOrCreateSshPropertiesIfNotExist() {
        if (mSshProperties == null) {
            mSshProperties = new SshProperties();
        }
        return mSshProperties;
    }

    @Override
    public TelnetProperties getTelnetProperties() {
        return mTelnetProperties;
    }

    public TelnetProperties getSafeTelnetProperties() {
        return mTelnetProperties != null ? mTelnetProperties : new TelnetProperties();
    }

    @Override
    public LocalProperties getLocalProperties() {
        return mLocalProperties;
    }

    @Override
    public Boolean getBackspaceType() {
        return mBackspaceType;
    }

    /** The colour scheme of the session the connection opens. */
    public String getColorScheme() {
        if (mLocalProperties != null) {
            return mLocalProperties.getColorScheme();
        }
        if (mSshProperties != null) {
            return mSshProperties.getColorScheme();
        }
        return mTelnetProperties != null ? mTelnetProperties.getColorScheme() : null;
    }

    public Integer getFontSize() {
        if (mLocalProperties != null) {
            return mLocalProperties.getFontSize();
        }
        if (mSshProperties != null) {
            return mSshProperties.getFontSize();
        }
        return mTelnetProperties != null ? mTelnetProperties.getFontSize() : null;
    }
}
