/*
 * Holds one immutable snapshot of a team subscription, field-for-field the same shape as the
 * personal variant: plan identifier and display name, five flags, platform, a nested
 * current-period object and timestamps kept as strings. The constructor refuses null references.
 * After that every field is final and each getter returns its stored value unchanged. Equality,
 * hashing and toString span all fourteen fields. The type check in equals keeps a team
 * subscription from ever equalling a personal one, even with matching values.
 */
package com.server.auditor.ssh.client.app.auth.response;

import kotlin.jvm.internal.Intrinsics;

public final class TeamSubscriptionResponseGrpc {

    /**
     * Plan identifier, kept as given with no validation beyond non-null.
     */
    private final String planType;
    /**
     * The five boolean flags starting here are taken verbatim with no consistency checks between
     * them.
     */
    private final boolean refunded;
    private final boolean autoRenew;
    private final boolean revokable;
    private final boolean cancelable;
    private final boolean reactivatable;
    private final String verbosePlanName;
    private final String platform;
    /**
     * This value, along with validUntil, createdAt and now, stays an unparsed string, so equality
     * compares text rather than instants.
     */
    private final String updatedAt;
    /**
     * Nested period; its own equals and hashCode govern how it contributes here.
     */
    private final CurrentPeriodResponse currentPeriod;
    private final String validUntil;
    private final String createdAt;
    private final String status;
    private final String now;

    public TeamSubscriptionResponseGrpc(String planType, boolean refunded, boolean autoRenew, boolean revokable, boolean cancelable, boolean reactivatable, String verbosePlanName, String platform, String updatedAt, CurrentPeriodResponse currentPeriod, String validUntil, String createdAt, String status, String now) {
        // All nine reference checks happen before the first assignment, and a null argument throws
        // with its parameter name, so a constructed instance never has a null field.
        Intrinsics.checkNotNullParameter(planType, "planType");
        Intrinsics.checkNotNullParameter(verbosePlanName, "verbosePlanName");
        Intrinsics.checkNotNullParameter(platform, "platform");
        Intrinsics.checkNotNullParameter(updatedAt, "updatedAt");
        Intrinsics.checkNotNullParameter(currentPeriod, "currentPeriod");
        Intrinsics.checkNotNullParameter(validUntil, "validUntil");
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(now, "now");
        this.planType = planType;
        this.refunded = refunded;
        this.autoRenew = autoRenew;
        this.revokable = revokable;
        this.cancelable = cancelable;
        this.reactivatable = reactivatable;
        this.verbosePlanName = verbosePlanName;
        this.platform = platform;
        this.updatedAt = updatedAt;
        this.currentPeriod = currentPeriod;
        this.validUntil = validUntil;
        this.createdAt = createdAt;
        this.status = status;
        this.now = now;
    }

    public final boolean isAutoRenew() {
        return this.autoRenew;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final CurrentPeriodResponse getCurrentPeriod() {
        return this.currentPeriod;
    }

    public final String getNow() {
        return this.now;
    }

    public final String getPlanType() {
        return this.planType;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final boolean isReactivatable() {
        return this.reactivatable;
    }

    public final boolean isRefunded() {
        return this.refunded;
    }

    public final boolean isRevokable() {
        return this.revokable;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getUpdatedAt() {
        return this.updatedAt;
    }

    public final String getValidUntil() {
        return this.validUntil;
    }

    public final String getVerbosePlanName() {
        return this.verbosePlanName;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Rejects null and any other class, including a personal subscription with identical field
        // values.
        if (!(obj instanceof TeamSubscriptionResponseGrpc)) {
            return false;
        }
        TeamSubscriptionResponseGrpc teamSubscriptionResponseGrpc = (TeamSubscriptionResponseGrpc) obj;
        // Stops at the first differing field in declaration order; areEqual is null-tolerant,
        // although nulls cannot reach here after construction.
        if (!Intrinsics.areEqual(this.planType, teamSubscriptionResponseGrpc.planType) || this.refunded != teamSubscriptionResponseGrpc.refunded || this.autoRenew != teamSubscriptionResponseGrpc.autoRenew || this.revokable != teamSubscriptionResponseGrpc.revokable || this.cancelable != teamSubscriptionResponseGrpc.cancelable || this.reactivatable != teamSubscriptionResponseGrpc.reactivatable || !Intrinsics.areEqual(this.verbosePlanName, teamSubscriptionResponseGrpc.verbosePlanName) || !Intrinsics.areEqual(this.platform, teamSubscriptionResponseGrpc.platform) || !Intrinsics.areEqual(this.updatedAt, teamSubscriptionResponseGrpc.updatedAt) || !Intrinsics.areEqual(this.currentPeriod, teamSubscriptionResponseGrpc.currentPeriod) || !Intrinsics.areEqual(this.validUntil, teamSubscriptionResponseGrpc.validUntil) || !Intrinsics.areEqual(this.createdAt, teamSubscriptionResponseGrpc.createdAt) || !Intrinsics.areEqual(this.status, teamSubscriptionResponseGrpc.status) || !Intrinsics.areEqual(this.now, teamSubscriptionResponseGrpc.now)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Same 31-multiplier fold as equals' field set, flags contributing 1 or 0 each. Direct
        // hashCode calls on references are safe from null because of the constructor checks, and
        // overflow simply wraps. Equal instances therefore always share a hash.
        return (((((((((((((((((((((((((this.planType.hashCode() * 31) + (this.refunded ? 1 : 0)) * 31) + (this.autoRenew ? 1 : 0)) * 31) + (this.revokable ? 1 : 0)) * 31) + (this.cancelable ? 1 : 0)) * 31) + (this.reactivatable ? 1 : 0)) * 31) + this.verbosePlanName.hashCode()) * 31) + this.platform.hashCode()) * 31) + this.updatedAt.hashCode()) * 31) + this.currentPeriod.hashCode()) * 31) + this.validUntil.hashCode()) * 31) + this.createdAt.hashCode()) * 31) + this.status.hashCode()) * 31) + this.now.hashCode();
    }

    public String toString() {
        // Renders each field as name=value in declaration order, the nested period via its own
        // toString.
        return "TeamSubscriptionResponseGrpc(planType=" + this.planType + ", refunded=" + this.refunded + ", autoRenew=" + this.autoRenew + ", revokable=" + this.revokable + ", cancelable=" + this.cancelable + ", reactivatable=" + this.reactivatable + ", verbosePlanName=" + this.verbosePlanName + ", platform=" + this.platform + ", updatedAt=" + this.updatedAt + ", currentPeriod=" + this.currentPeriod + ", validUntil=" + this.validUntil + ", createdAt=" + this.createdAt + ", status=" + this.status + ", now=" + this.now + ')';
    }
}
