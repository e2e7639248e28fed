package com.server.auditor.ssh.client.models.connections;

public enum ConnectionType {
    none,
    ssh,
    telnet,
    local,
    both_ssh_telnet
}
