package com.server.auditor.ssh.client.models;

/** A member of a team: the team, its manager and the days left of the team plan (negative once it ended). */
public final class TeamMemberAccount extends Account {

    private final String teamName;
    private final String managerName;
    private final long daysLeft;

    public TeamMemberAccount(String teamName, String managerName, long daysLeft) {
        super(null);
        this.teamName = teamName;
        this.managerName = managerName;
        this.daysLeft = daysLeft;
    }

    @Override
    public boolean isProModeActive() {
        return true;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getManagerName() {
        return managerName;
    }

    public long getDaysLeft() {
        return daysLeft;
    }
}
