package com.server.auditor.ssh.client.models.connections;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import android.os.Parcelable;

import java.net.URI;

import app.terminal.type.OsType;

/** A place the terminal can connect to: a saved host, a history entry or an open session. */
public interface Connection extends Parcelable {

    long getId();

    Long getHostId();

    String getHost();

    String getAlias();

    ConnectionType getType();

    HostType getHostType();

    GroupDBModel getGroup();

    OsType getOsModelType();

    SshProperties getSshProperties();

    /** The SSH settings, or empty ones where the connection has none. */
    SshProperties getSafeSshProperties();

    /** The SSH settings, made empty first where the connection has none. */
    SshProperties getOrCreateSshPropertiesIfNotExist();

    TelnetProperties getTelnetProperties();

    TelnetProperties getSafeTelnetProperties();

    LocalProperties getLocalProperties();

    Boolean getBackspaceType();

    Connection cloneConnection();

    /** Sets (or, with null, drops) the SSH or the Telnet settings. */
    void setConfig(ConnectionType type, ConnectionRemoteProperties properties);

    /** Opens the connection as this kind of session, whatever settings it has besides. */
    void setType(ConnectionType type);

    /** The colour scheme and font size of the session it opens (local, else SSH, else Telnet settings). */
    String getColorScheme();

    Integer getFontSize();

    /** The charset of the session it opens (local, else SSH, else Telnet settings). */
    String getCharset();

    /** scheme://user@host:port of the connection's kind (ssh, telnet); null for a local shell. */
    URI getUri();

    /** When the session was opened or the history entry written; null for a saved host. */
    String getCreatedAt();

    /** How the connection went, as a session or a history entry records it; null for a saved host. */
    ConnectionStatus getConnectionStatus();

    /** Why the connection failed, where it did; null otherwise. */
    String getErrorMessage();

    /** The SFTP command a session opened from the file browser runs, and whether it edits a file. */
    String getSftpCommand();

    void setSftpCommand(String sftpCommand);

    boolean isSftpEdit();

    void setSftpEdit(boolean sftpEdit);

    boolean isQuickSftpEdit();

    void setQuickSftpEdit(boolean quickSftpEdit);
}
