package com.server.auditor.ssh.client.models;

/** No account is signed in: no pro mode. */
public final class AnonymousAccount extends Account {

    public AnonymousAccount() {
        super(null);
    }

    @Override
    public boolean isProModeActive() {
        return false;
    }
}
