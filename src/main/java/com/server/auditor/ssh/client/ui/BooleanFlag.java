package com.server.auditor.ssh.client.ui;

/**
 * Immutable holder for one boolean value fixed when built.
 */
public class BooleanFlag {
    public final boolean enabled;

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
