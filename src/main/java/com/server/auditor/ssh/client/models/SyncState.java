/*
 * Pairs a personal subscription state with a team trial state and returns both as given.
 */
package com.server.auditor.ssh.client.models;

/** A personal subscription together with a team trial; pro mode follows the first argument. */
public final class SyncState extends Account {
    private final boolean proModeActive;
    private final PeriodicAccountState account;
    private final TeamTrialState teamTrialState;

    public SyncState(boolean proModeActive, PeriodicAccountState account, TeamTrialState teamTrialState) {
        super(null);
        // Stored independently: the wrapped states' own pro mode flags are not consulted or
        // combined here.
        this.proModeActive = proModeActive;
        this.account = account;
        this.teamTrialState = teamTrialState;
    }

    @Override
    public boolean isProModeActive() {
        return this.proModeActive;
    }

    public final PeriodicAccountState getAccount() {
        return this.account;
    }

    /**
     * Returned as passed in; nothing here checks it for null.
     */
    public final TeamTrialState getTeamTrialState() {
        return this.teamTrialState;
    }
}
