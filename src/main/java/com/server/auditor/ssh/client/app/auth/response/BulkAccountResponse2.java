/*
 * Bundles up to six related parts, trial, student, personal subscription, team subscription,
 * account and team, into one immutable value. Any of the six may be null and the constructor
 * stores them as given, so callers must test each getter's result before use. Equality, hashing
 * and the text form cover all six in the same order, delegating to each part's own equals,
 * hashCode and toString.
 */
package com.server.auditor.ssh.client.app.auth.response;

public final class BulkAccountResponse2 {
    private final TrialResponseGrpc trial;
    private final StudentResponseGrpc student;
    private final PersonalSubscriptionResponseGrpc personalSubscription;
    private final TeamSubscriptionResponseGrpc teamSubscription;
    private final AccountResponse2 account;
    private final TeamResponseGrpc team;

    public BulkAccountResponse2(TrialResponseGrpc trial, StudentResponseGrpc student, PersonalSubscriptionResponseGrpc personalSubscription, TeamSubscriptionResponseGrpc teamSubscription, AccountResponse2 account, TeamResponseGrpc team) {
        this.trial = trial;
        this.student = student;
        this.personalSubscription = personalSubscription;
        this.teamSubscription = teamSubscription;
        this.account = account;
        this.team = team;
    }


    public final AccountResponse2 getAccount() {
        return this.account;
    }

    public final PersonalSubscriptionResponseGrpc getPersonalSubscription() {
        return this.personalSubscription;
    }

    public final StudentResponseGrpc getStudent() {
        return this.student;
    }


    public final TeamResponseGrpc getTeam() {
        return this.team;
    }

    public final TeamSubscriptionResponseGrpc getTeamSubscription() {
        return this.teamSubscription;
    }

    public final TrialResponseGrpc getTrial() {
        return this.trial;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BulkAccountResponse2)) {
            return false;
        }
        BulkAccountResponse2 other = (BulkAccountResponse2) obj;
        // Stops at the first part that differs; areEqual lets two absent parts match each other.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.trial, other.trial) && kotlin.jvm.internal.Intrinsics.areEqual(this.student, other.student) && kotlin.jvm.internal.Intrinsics.areEqual(this.personalSubscription, other.personalSubscription) && kotlin.jvm.internal.Intrinsics.areEqual(this.teamSubscription, other.teamSubscription) && kotlin.jvm.internal.Intrinsics.areEqual(this.account, other.account) && kotlin.jvm.internal.Intrinsics.areEqual(this.team, other.team);
    }

    /**
     * Multiply-by-31 fold over the six parts in declaration order, with null counted as 0.
     * Example: with only trial set to a part whose hash is h, every later step adds 0, so the
     * result is h * 31^5; with only team set, the result is simply team's hash.
     */
    public int hashCode() {
        int result;
        int i = 0;
        TrialResponseGrpc trialResponseGrpc = this.trial;
        int hashCode = (trialResponseGrpc == null ? 0 : trialResponseGrpc.hashCode()) * 31;
        StudentResponseGrpc studentResponseGrpc = this.student;
        if (studentResponseGrpc == null) {
            result = 0;
        } else {
            result = studentResponseGrpc.hashCode();
        }
        PersonalSubscriptionResponseGrpc personalSubscriptionResponseGrpc = this.personalSubscription;
        int result2 = (((hashCode + result) * 31) + (personalSubscriptionResponseGrpc == null ? 0 : personalSubscriptionResponseGrpc.hashCode())) * 31;
        TeamSubscriptionResponseGrpc teamSubscriptionResponseGrpc = this.teamSubscription;
        // The account's hash covers every AccountResponse2 field, so a change in any of them
        // changes this hash too.
        AccountResponse2 accountResponse = this.account;
        int result3 = (((result2 + (teamSubscriptionResponseGrpc == null ? 0 : teamSubscriptionResponseGrpc.hashCode())) * 31) + (accountResponse == null ? 0 : accountResponse.hashCode())) * 31;
        TeamResponseGrpc teamResponseGrpc = this.team;
        if (teamResponseGrpc != null) {
            i = teamResponseGrpc.hashCode();
        }
        return result3 + i;
    }

    /**
     * Nested parts print through their own toString, so the account's personal fields appear in
     * this text as well.
     */
    public String toString() {
        return "BulkAccountResponseGrpc(trial=" + this.trial + ", student=" + this.student + ", personalSubscription=" + this.personalSubscription + ", teamSubscription=" + this.teamSubscription + ", account=" + this.account + ", team=" + this.team + ")";
    }
}
