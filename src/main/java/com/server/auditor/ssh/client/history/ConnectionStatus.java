/*
 * Stages of a connection attempt; unknown is the fallback status.
 */
package com.server.auditor.ssh.client.history;

public enum ConnectionStatus {
    unknown, connecting, success, canceled, failed
}
