/*
 * Stores the renewal figures, team name and member information of a team member on another plan.
 * All are fixed at construction and returned unchanged, and pro mode is the flag the caller
 * passed.
 */
package com.server.auditor.ssh.client.models;

/** A member of a team on another plan: time left, share elapsed, the team and the member information. */
public final class OtherPlanState extends Account {
    private final boolean proModeActive;
    /**
     * timeToRenewal, hoursToRenewal and minutesToRenewal are three separate inputs; none is
     * derived from another here, so callers keep them consistent.
     */
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final long minutesToRenewal;
    private final int percent;
    private final String teamName;
    /**
     * Passed through to whoever shows the state; its format is not interpreted here.
     */
    private final String memberExtra;

    public OtherPlanState(boolean proModeActive, long timeToRenewal, long hoursToRenewal, long minutesToRenewal, int percent, String teamName, String memberExtra) {
        super(null);
        this.proModeActive = proModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.minutesToRenewal = minutesToRenewal;
        this.percent = percent;
        this.teamName = teamName;
        this.memberExtra = memberExtra;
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

    public final String getMemberExtra() {
        return this.memberExtra;
    }
}
