/*
 * Holds the figures and team name of an expired premium account exactly as passed in; the state
 * itself computes nothing. Pro mode follows the constructor flag, so this state reports it active
 * whenever the caller passes true.
 */
package com.server.auditor.ssh.client.models;

/** A premium account whose period is over, with the team it belongs to. */
public final class ExpiredPremiumState extends Account {
    private final boolean proModeActive;
    /**
     * Kept independently of the hour and minute fields; the three are not reconciled here.
     */
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final long minutesToRenewal;
    private final int percent;
    /**
     * Stored as given; nothing here checks it for null.
     */
    private final String teamName;

    public ExpiredPremiumState(boolean proModeActive, long timeToRenewal, long hoursToRenewal, long minutesToRenewal, int percent, String teamName) {
        super(null);
        this.proModeActive = proModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.minutesToRenewal = minutesToRenewal;
        this.percent = percent;
        this.teamName = teamName;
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

    public final String getTeamName() {
        return this.teamName;
    }
}
