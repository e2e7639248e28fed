package com.server.auditor.ssh.client.models;

/** The owner of a team: whether signed in, the team, the days and hours to the renewal of the team plan (days negative once it ended) and the part of the period gone, in percent. */
public final class TeamOwnerAccount extends Account {

    private final boolean loggedIn;
    private final String teamName;
    private final long daysLeft;
    private final long hoursToRenewal;
    private final int progress;

    public TeamOwnerAccount(boolean loggedIn, String teamName, long daysLeft, long hoursToRenewal, int progress) {
        super(null);
        this.loggedIn = loggedIn;
        this.teamName = teamName;
        this.daysLeft = daysLeft;
        this.hoursToRenewal = hoursToRenewal;
        this.progress = progress;
    }

    @Override
    public boolean isProModeActive() {
        return true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getTeamName() {
        return teamName;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public long getHoursToRenewal() {
        return hoursToRenewal;
    }

    public int getProgress() {
        return progress;
    }
}
