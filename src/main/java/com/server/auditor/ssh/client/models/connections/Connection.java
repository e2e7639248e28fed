package com.server.auditor.ssh.client.models.connections;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import app.terminal.type.OsType;

/** A place the terminal can connect to: a saved host, a history entry or an open session. */
public interface Connection {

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

    TelnetProperties getTelnetProperties();

    LocalProperties getLocalProperties();

    Boolean getBackspaceType();

    Connection cloneConnection();
}
