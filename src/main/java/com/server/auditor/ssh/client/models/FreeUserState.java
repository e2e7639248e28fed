package com.server.auditor.ssh.client.models;

/** A signed-in user without a plan: no pro mode. */
public final class FreeUserState extends Account {

    public FreeUserState() {
        super(null);
    }

    @Override
    public boolean isProModeActive() {
        return false;
    }
}
