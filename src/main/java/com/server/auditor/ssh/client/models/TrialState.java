/*
 * Immutable snapshot of a trial account: whether pro mode is on, a renewal countdown held as a
 * total plus hour and minute parts, a percent value and a team name. The class extends Account
 * through its marker constructor. equals and hashCode both use all six fields in the same order,
 * so equal instances hash alike.
 */
package com.server.auditor.ssh.client.models;

public final class TrialState extends Account {
    private final boolean proModeActive;
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final long minutesToRenewal;
    private final int percent;
    private final String teamName;

    @Override
    public boolean isProModeActive() {
        return this.proModeActive;
    }

    // gets the hoursToRenewal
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

    public final long getTimeToRenewal() {
        return this.timeToRenewal;
    }

    // teamName falls back to an empty string when bit 0x20 of defaultsMask is set
    public TrialState(boolean proModeActive, long timeToRenewal, long hoursToRenewal, long minutesToRenewal, int percent, String teamName, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Only bit 0x20 of defaultsMask is tested; other bits are ignored, and the marker is not
        // used.
        this(proModeActive, timeToRenewal, hoursToRenewal, minutesToRenewal, percent, (defaultsMask & 0x20) != 0 ? "" : teamName);
    }

    public TrialState(boolean proModeActive, long timeToRenewal, long hoursToRenewal, long minutesToRenewal, int percent, String teamName) {
        // Account's only public constructor takes a marker; null is passed and that constructor
        // just delegates to the private one.
        super(null);
        this.proModeActive = proModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.minutesToRenewal = minutesToRenewal;
        this.percent = percent;
        this.teamName = teamName;
    }

    public String toString() {
        return "TrialAccount(isProModeActive=" + this.isProModeActive() + ", timeToRenewal=" + this.timeToRenewal + ", hoursToRenewal=" + this.hoursToRenewal + ", minutesToRenewal=" + this.minutesToRenewal + ", percent=" + this.percent + ", teamName=" + this.teamName + ")";
    }

    public int hashCode() {
        // Pro mode contributes 1 or 0, then each field is folded in as result times 31 plus its
        // hash. For example, true with zero times and percent gives 1, 31, 961, 29791, 923521, and
        // finally 28629151 plus the team name's hash.
        int proModeHash = (this.isProModeActive() ? 1 : 0);
        int result = proModeHash * 31 + Long.hashCode(this.timeToRenewal);
        result = result * 31 + Long.hashCode(this.hoursToRenewal);
        result = result * 31 + Long.hashCode(this.minutesToRenewal);
        result = result * 31 + this.percent;
        result = result * 31 + this.teamName.hashCode();
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TrialState)) {
            return false;
        } else {
            TrialState that = (TrialState)other;
            // Fields are compared in declaration order, and the first mismatch returns false at
            // once.
            if (this.isProModeActive() != that.isProModeActive()) {
                return false;
            }  else if (this.timeToRenewal != that.timeToRenewal) {
                return false;
            }  else if (this.hoursToRenewal != that.hoursToRenewal) {
                return false;
            } else if (this.minutesToRenewal != that.minutesToRenewal) {
                return false;
            }  else if (this.percent != that.percent) {
                return false;
            } else return kotlin.jvm.internal.Intrinsics.areEqual(this.teamName, that.teamName);
        }
    }
}
