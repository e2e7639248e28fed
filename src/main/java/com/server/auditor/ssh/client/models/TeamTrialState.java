/*
 * Holds a team trial's renewal figures, team name and extra team information exactly as passed in,
 * and returns them unchanged; nothing is computed. SyncState holds one of these beside a personal
 * subscription, and pro mode here is the constructor flag.
 */
package com.server.auditor.ssh.client.models;

/** A team trial: time left, share elapsed, the team and its extra information. */
public final class TeamTrialState extends Account {
    private final boolean proModeActive;
    /**
     * The three time fields are independent inputs; the hours and minutes are not derived from
     * timeToRenewal here.
     */
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final long minutesToRenewal;
    private final int percent;
    private final String teamName;
    /**
     * Passed through without being parsed or checked.
     */
    private final String teamExtra;

    public TeamTrialState(boolean proModeActive, long timeToRenewal, long hoursToRenewal, long minutesToRenewal, int percent, String teamName, String teamExtra) {
        super(null);
        this.proModeActive = proModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.minutesToRenewal = minutesToRenewal;
        this.percent = percent;
        this.teamName = teamName;
        this.teamExtra = teamExtra;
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

    public final String getTeamExtra() {
        return this.teamExtra;
    }
}
