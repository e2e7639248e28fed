/*
 * Holds an immutable trial record: an active flag, validity and creation timestamps kept as
 * strings, a downgradedFrom string and a trial type. Every reference is checked non-null at
 * construction and returned unchanged by its getter. All five fields drive equals, hashCode and
 * toString.
 */
package com.server.auditor.ssh.client.app.auth.response;

import kotlin.jvm.internal.Intrinsics;

public final class TrialResponseGrpc {
    private final boolean isActive;
    private final String validUntil;
    private final String createdAt;
    private final String downgradedFrom;
    private final String trialType;

    public TrialResponseGrpc(boolean isActive, String validUntil, String createdAt, String downgradedFrom, String trialType) {
        // Checks the four strings in declared order before assigning anything, throwing with the
        // name of the first null.
        Intrinsics.checkNotNullParameter(validUntil, "validUntil");
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        Intrinsics.checkNotNullParameter(downgradedFrom, "downgradedFrom");
        Intrinsics.checkNotNullParameter(trialType, "trialType");
        this.isActive = isActive;
        this.validUntil = validUntil;
        this.createdAt = createdAt;
        this.downgradedFrom = downgradedFrom;
        this.trialType = trialType;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getDowngradedFrom() {
        return this.downgradedFrom;
    }

    public final String getTrialType() {
        return this.trialType;
    }

    public final String getValidUntil() {
        return this.validUntil;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrialResponseGrpc)) {
            return false;
        }
        TrialResponseGrpc trialResponseGrpc = (TrialResponseGrpc) obj;
        // Compares the flag, then each string in declaration order, returning false at the first
        // mismatch.
        if (this.isActive != trialResponseGrpc.isActive || !Intrinsics.areEqual(this.validUntil, trialResponseGrpc.validUntil) || !Intrinsics.areEqual(this.createdAt, trialResponseGrpc.createdAt) || !Intrinsics.areEqual(this.downgradedFrom, trialResponseGrpc.downgradedFrom) || !Intrinsics.areEqual(this.trialType, trialResponseGrpc.trialType)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The flag seeds the fold as 1 or 0. Example: active false with all four strings "a" (hash
        // 97) gives (((0*31+97)*31+97)*31+97)*31+97 = 97*30784 = 2986048.
        return ((((((((this.isActive ? 1 : 0) * 31) + this.validUntil.hashCode()) * 31) + this.createdAt.hashCode()) * 31) + this.downgradedFrom.hashCode()) * 31) + this.trialType.hashCode();
    }

    public String toString() {
        // Prints the five fields as name=value in declaration order.
        return "TrialResponseGrpc(isActive=" + this.isActive + ", validUntil=" + this.validUntil + ", createdAt=" + this.createdAt + ", downgradedFrom=" + this.downgradedFrom + ", trialType=" + this.trialType + ')';
    }
}
