/*
 * Abstract base for account states; subclasses report whether pro mode is active.
 */
package com.server.auditor.ssh.client.models;

public abstract class Account {
    private Account() {
    }

    public abstract boolean isProModeActive();

    public Account(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }
}
