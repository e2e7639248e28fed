package com.server.auditor.ssh.client.models;

/** A team on a trial plan: the team, the time left of the trial (days -1 once it ended), the part gone in percent and when the access ends. */
public final class TeamTrialAccount extends Account {

    private final String teamName;
    private final long daysLeft;
    private final long hoursLeft;
    private final long minutesLeft;
    private final int progress;
    private final String accessEndDate;

    public TeamTrialAccount(String teamName, long daysLeft, long hoursLeft, long minutesLeft, int progress, String accessEndDate) {
        super(null);
        this.teamName = teamName;
        this.daysLeft = daysLeft;
        this.hoursLeft = hoursLeft;
        this.minutesLeft = minutesLeft;
        this.progress = progress;
        this.accessEndDate = accessEndDate;
    }

    @Override
    public boolean isProModeActive() {
        return true;
    }

    public String getTeamName() {
        return teamName;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public long getHoursLeft() {
        return hoursLeft;
    }

    public long getMinutesLeft() {
        return minutesLeft;
    }

    public int getProgress() {
        return progress;
    }

    public String getAccessEndDate() {
        return accessEndDate;
    }
}
