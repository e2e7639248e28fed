package com.server.auditor.ssh.client.models;

/** An account on the free plan: no pro mode. */
public final class FreePlanState extends Account {

    public FreePlanState() {
        super(null);
    }

    @Override
    public boolean isProModeActive() {
        return false;
    }
}
