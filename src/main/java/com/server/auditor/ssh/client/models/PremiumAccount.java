package com.server.auditor.ssh.client.models;

/** A paid personal plan: whether signed in and the time left of the paid period (days, hours, minutes, and as a part of the period in percent). */
public final class PremiumAccount extends Account {

    private final boolean loggedIn;
    private final long daysLeft;
    private final long hoursLeft;
    private final long minutesLeft;
    private final int progress;

    public PremiumAccount(boolean loggedIn, long daysLeft, long hoursLeft, long minutesLeft, int progress) {
        super(null);
        this.loggedIn = loggedIn;
        this.daysLeft = daysLeft;
        this.hoursLeft = hoursLeft;
        this.minutesLeft = minutesLeft;
        this.progress = progress;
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

    public long getHoursLeft() {
        return hoursLeft;
    }

    public long getMinutesLeft() {
        return minutesLeft;
    }

    public int getProgress() {
        return progress;
    }
}
