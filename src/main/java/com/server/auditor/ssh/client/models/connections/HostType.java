/*
 * Two kinds of host a connection can be, remote or local.
 */
package com.server.auditor.ssh.client.models.connections;

public enum HostType {
    remote,
    local
}
