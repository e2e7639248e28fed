package com.server.auditor.ssh.client.models;

/** A student plan: whether signed in and the days left (negative once it ended). */
public final class StudentAccount extends Account {

    private final boolean loggedIn;
    private final long daysLeft;

    public StudentAccount(boolean loggedIn, long daysLeft) {
        super(null);
        this.loggedIn = loggedIn;
        this.daysLeft = daysLeft;
    }

    @Override
    public boolean isProModeActive() {
        return true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public long getDaysLeft() {
        return daysLeft;
    }
}
