/*
 * Kinds a tunnel reports: TCP or UDP port, or a pause.
 */
package com.server.auditor.ssh.client.knocking;

public enum Protocol {
    TCP,
    UDP,
    Pause
}
