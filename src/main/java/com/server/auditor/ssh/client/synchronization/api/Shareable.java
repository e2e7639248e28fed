package com.server.auditor.ssh.client.synchronization.api;

/** An item of the vault that may belong to the shared (team) vault. */
public interface Shareable {
    Boolean getShared();
}
