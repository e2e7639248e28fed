/*
 * Holds the renewal figures of a personal subscription as passed in and returns them unchanged;
 * pro mode follows the constructor flag. SyncState wraps one of these together with a team trial.
 */
package com.server.auditor.ssh.client.models;

/** A personal subscription that renews periodically: time left and share of the period elapsed. */
public final class PeriodicAccountState extends Account {
    private final boolean proModeActive;
    /**
     * Hours and minutes are separate inputs, not computed from timeToRenewal.
     */
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final long minutesToRenewal;
    /**
     * Stored as given; no range is enforced.
     */
    private final int percent;

    public PeriodicAccountState(boolean proModeActive, long timeToRenewal, long hoursToRenewal, long minutesToRenewal, int percent) {
        super(null);
        this.proModeActive = proModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.minutesToRenewal = minutesToRenewal;
        this.percent = percent;
    }

    @Override
    public boolean isProModeActive() {
        return this.proModeActive;
    }

    public final long getTimeToRenewal() {
        return this.timeToRenewal;
    }

    public final long getHoursToRenewal() {
        return this.hoursToRenewal;
    }

    public final long getMinutesToRenewal() {
        return this.minutesToRenewal;
    }

    public final int getPercent() {
        return this.percent;
    }

    /**
     * Returns timeToRenewal, so it always equals getTimeToRenewal.
     */
    public final long getRemainingTime() {
        return this.timeToRenewal;
    }
}
