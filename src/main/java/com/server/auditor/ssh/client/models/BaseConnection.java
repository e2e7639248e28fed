/*
 * Holds a connection's address, alias, settings for each kind of session and SFTP flags, and
 * derives from them what callers ask through Connection: the session kind, local or remote,
 * terminal settings and a URI. The kind comes from an explicit setType value when there is one.
 * Otherwise it comes from which settings objects are non-null, with local settings first.
 * fromSessionSettings uses the same local, SSH, Telnet order, so terminal settings come from the
 * settings that would open the session. getUri builds on getType, so an explicit type changes
 * which settings and scheme it uses.
 */
package com.server.auditor.ssh.client.models;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.net.URI;
import java.net.URISyntaxException;

import app.terminal.type.OsType;

/**
 * What every connection holds: the address, the alias and the settings of each kind of session.
 * It goes into a Bundle or an Intent whole (see SerializedParcelable).
 */
public abstract class BaseConnection extends SerializedParcelable implements Connection {

    // 0 until saved: the SFTP pane reads 0 as the device's storage (KnownHostsFragment sets -1 on a host for the editor)
    protected long mId;
    protected String mHost;
    protected String mAlias;
    protected SshProperties mSshProperties;
    protected TelnetProperties mTelnetProperties;
    protected LocalProperties mLocalProperties;
    /**
     * Unknown until a subclass or setOsModelType gives another value; Host also turns a null OS
     * name into Unknown.
     */
    protected OsType mOsModelType = OsType.Unknown;
    protected Boolean mBackspaceType;
    /**
     * Null means getType derives the kind from the settings present; a non-null value overrides
     * that.
     */
    protected ConnectionType mType;
    protected String mSftpCommand;
    protected boolean mSftpEdit;
    protected boolean mQuickSftpEdit;

    /**
     * Leaves every field at its default, so getType returns none and getHostType remote until
     * fields are set.
     */
    protected BaseConnection() {
    }

    /**
     * Stores the settings objects themselves, and any of them may be null; which ones are non-null
     * decides getType and getHostType.
     */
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

    /** The kind set with setType, else which sessions the settings allow: local, SSH, Telnet, both or none. */
    @Override
    public ConnectionType getType() {
        // An explicit type is returned as is, without checking it against the settings present.
        // Example: with no explicit type, no local settings and both SSH and Telnet set, the
        // checks below reach both_ssh_telnet; adding local settings makes it local instead.
        if (mType != null) {
            return mType;
        }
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
    public void setType(ConnectionType type) {
        mType = type;
    }

    @Override
    public HostType getHostType() {
        // Depends only on the local settings, not on mType, so setType(ssh) on a connection with
        // local settings still reports local.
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
        // The fallback is a new empty object that is not stored, so changes made to it are lost;
        // getOrCreateSshPropertiesIfNotExist keeps the object it creates.
        return mSshProperties != null ? mSshProperties : new SshProperties();
    }

    @Override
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

    @Override
    public TelnetProperties getSafeTelnetProperties() {
        // As with getSafeSshProperties, the empty fallback is not kept.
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

    private interface Setting<V> {
        V of(ConnectionProperties properties);
    }

    /** A setting of the session it opens: from the local, else the SSH, else the Telnet settings. */
    private <V> V fromSessionSettings(Setting<V> setting) {
        if (mLocalProperties != null) {
            return setting.of(mLocalProperties);
        }
        if (mSshProperties != null) {
            return setting.of(mSshProperties);
        }
        // Only the first present settings object is asked, and a null value from it does not fall
        // through to the next; with no settings at all the result is null.
        return mTelnetProperties != null ? setting.of(mTelnetProperties) : null;
    }

    @Override
    public String getColorScheme() {
        return fromSessionSettings(ConnectionProperties::getColorScheme);
    }

    @Override
    public Integer getFontSize() {
        return fromSessionSettings(ConnectionProperties::getFontSize);
    }

    @Override
    public String getCharset() {
        return fromSessionSettings(ConnectionProperties::getCharset);
    }

    @Override
    public void setConfig(ConnectionType type, ConnectionRemoteProperties properties) {
        // Only ssh and telnet are handled; other types change nothing, and mType is left as it
        // was. A properties object of the wrong class throws ClassCastException on the cast.
        if (type == ConnectionType.ssh) {
            mSshProperties = (SshProperties) properties;
        } else if (type == ConnectionType.telnet) {
            mTelnetProperties = (TelnetProperties) properties;
        }
    }

    @Override
    public URI getUri() {
        String scheme;
        ConnectionRemoteProperties properties;
        // both_ssh_telnet shares the ssh branch, so a host with both protocols yields an SSH or
        // mosh URI; local and none give null.
        switch (getType()) {
            case ssh:
            case both_ssh_telnet:
                properties = mSshProperties;
                scheme = mSshProperties.isUseMosh() ? "mosh" : "ssh";
                break;
            case telnet:
                properties = mTelnetProperties;
                scheme = "telnet";
                break;
            default:
                return null;
        }
        // An empty or null address gives no URI, whatever the scheme.
        if (TextUtils.isEmpty(mHost)) {
            return null;
        }
        // An empty user becomes null so the URI has no user part rather than an empty one.
        String user = TextUtils.isEmpty(properties.getUser()) ? null : properties.getUser();
        Integer port = properties.getPort();
        try {
            return new URI(scheme, user, mHost, port == null ? -1 : port, null, null, null);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The base connection has no creation time, status or error; these return null unless a
     * subclass overrides them.
     */
    @Override
    public String getCreatedAt() {
        return null;
    }

    @Override
    public ConnectionStatus getConnectionStatus() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public String getSftpCommand() {
        return mSftpCommand;
    }

    @Override
    public void setSftpCommand(String sftpCommand) {
        mSftpCommand = sftpCommand;
    }

    @Override
    public boolean isSftpEdit() {
        return mSftpEdit;
    }

    @Override
    public void setSftpEdit(boolean sftpEdit) {
        mSftpEdit = sftpEdit;
    }

    @Override
    public boolean isQuickSftpEdit() {
        return mQuickSftpEdit;
    }

    @Override
    public void setQuickSftpEdit(boolean quickSftpEdit) {
        mQuickSftpEdit = quickSftpEdit;
    }
}
