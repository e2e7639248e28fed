/*
 * Builds the session object either from a typed host or from a Connection, copying the property
 * objects so changes to the session's settings don't reach the source. When the source is itself
 * an ActiveConnection, its status, error, creation time, forwarding target and command history
 * carry over. Otherwise status starts as connecting and the creation time is taken now.
 * cloneConnection goes through that copy path, so a clone keeps the original's creation time.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An open session: a copy of the connection it was opened from (its id is the session's id, the
 * host id that of the saved host, if any), how the connection went and when it was opened, as the
 * history entry written for it records ("yyyy-MM-dd HH:mm:ss", UTC).
 */
public class ActiveConnection extends BaseConnection {

    private Long mHostId;
    private GroupDBModel mGroup;
    private ConnectionStatus mConnectionStatus = ConnectionStatus.connecting;
    private String mErrorMessage;
    /**
     * Final and set once in each constructor. It holds text in the history's format, not a numeric
     * timestamp.
     */
    private final String mCreatedAt;
    private String mMetaHostAddress;
    private String mMetaPort;
    /**
     * Each copy gets its own list filled from the source, so clones do not share entries.
     */
    private final List<String> mHistoryCommands = new ArrayList<>();

    /** A connection typed by hand (quick connect): no saved host, settings set with setConfig. */
    public ActiveConnection(String host) {
        super(host, null, null, null, null);
        mCreatedAt = now();
    }

    public ActiveConnection(Connection connection) {
        // Null property blocks stay null, and the others become new objects built from the
        // source's.
        super(connection.getHost(), connection.getAlias(), copy(connection.getSshProperties()),
                connection.getTelnetProperties() == null ? null : new TelnetProperties(connection.getTelnetProperties()),
                connection.getLocalProperties() == null ? null : new LocalProperties(connection.getLocalProperties()));
        mId = connection.getId();
        mHostId = connection.getHostId();
        mGroup = connection.getGroup();
        mOsModelType = connection.getOsModelType();
        mBackspaceType = connection.getBackspaceType();
        // Only a BaseConnection exposes mType. Other Connection types leave the type set by the
        // base constructor.
        if (connection instanceof BaseConnection) {
            mType = ((BaseConnection) connection).mType;
        }
        mSftpCommand = connection.getSftpCommand();
        mSftpEdit = connection.isSftpEdit();
        mQuickSftpEdit = connection.isQuickSftpEdit();
        if (connection instanceof ActiveConnection) {
            ActiveConnection active = (ActiveConnection) connection;
            mConnectionStatus = active.mConnectionStatus;
            mErrorMessage = active.mErrorMessage;
            // The creation time carries over, so a cloned session keeps the time it was first
            // opened.
            mCreatedAt = active.mCreatedAt;
            mMetaHostAddress = active.mMetaHostAddress;
            mMetaPort = active.mMetaPort;
            mHistoryCommands.addAll(active.mHistoryCommands);
        } else {
            mCreatedAt = now();
        }
    }

    private static SshProperties copy(SshProperties properties) {
        return properties == null ? null : new SshProperties(properties);
    }

    private static String now() {
        // A new formatter per call, so no formatter state is shared. Locale.ENGLISH keeps the
        // digits ASCII on any device locale, and UTC keeps the text independent of the device's
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    @Override
    public Long getHostId() {
        return mHostId;
    }

    public void setHostId(Long hostId) {
        mHostId = hostId;
    }

    @Override
    public GroupDBModel getGroup() {
        return mGroup;
    }

    @Override
    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        mConnectionStatus = connectionStatus;
    }

    @Override
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public String getCreatedAt() {
        return mCreatedAt;
    }

    /** The address and port of the host a forwarded connection stands for. */
    public String getMetaHostAddress() {
        return mMetaHostAddress;
    }

    public void setMetaHostAddress(String metaHostAddress) {
        mMetaHostAddress = metaHostAddress;
    }

    public String getMetaPort() {
        return mMetaPort;
    }

    public void setMetaPort(String metaPort) {
        mMetaPort = metaPort;
    }

    /** The commands run in the session, oldest first. */
    public List<String> getHistoryCommands() {
        return mHistoryCommands;
    }

    @Override
    public Connection cloneConnection() {
        return new ActiveConnection(this);
    }
}
