/*
 * Holds three optional feature flags as boxed Booleans, where null means the flag is absent rather
 * than false. Equality and hashing treat null as a third distinct value alongside true and false.
 */
package com.server.auditor.ssh.client.app.auth.response;

public final class AuthorizedFeaturesResponse2 {
    private final Boolean showCreateTeamPromotions;
    private final Boolean showBell;
    private final Boolean generateMultiKeyPair;

    /**
     * No null checks: each argument may be null and is stored as given.
     */
    public AuthorizedFeaturesResponse2(Boolean showCreateTeamPromotions, Boolean showBell, Boolean generateMultiKeyPair) {
        this.showCreateTeamPromotions = showCreateTeamPromotions;
        this.showBell = showBell;
        this.generateMultiKeyPair = generateMultiKeyPair;
    }



    public final Boolean  getGenerateMultiKeyPair() {
        return this.generateMultiKeyPair;
    }

    public final Boolean  getShowBell() {
        return this.showBell;
    }

    public final Boolean  getShowCreateTeamPromotions() {
        return this.showCreateTeamPromotions;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthorizedFeaturesResponse2)) {
            return false;
        }
        AuthorizedFeaturesResponse2 other = (AuthorizedFeaturesResponse2) obj;
        // areEqual is null-safe, so a null flag matches only null, and Boolean.FALSE never matches
        // null.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.showCreateTeamPromotions, other.showCreateTeamPromotions) && kotlin.jvm.internal.Intrinsics.areEqual(this.showBell, other.showBell) && kotlin.jvm.internal.Intrinsics.areEqual(this.generateMultiKeyPair, other.generateMultiKeyPair);
    }

    /**
     * Multiply-by-31 fold over the three flags in declaration order, with null counted as 0.
     * Example: only showBell = true gives 0 * 31 = 0, then (0 + 1231) * 31 = 38161, then adding 0
     * for the null third flag returns 38161.
     */
    public int hashCode() {
        int result;
        int generateMultiKeyPairHash = 0;
        Boolean  showCreateTeamPromotions = this.showCreateTeamPromotions;
        int hashCode = (showCreateTeamPromotions == null ? 0 : showCreateTeamPromotions.hashCode()) * 31;
        Boolean  showBell = this.showBell;
        if (showBell == null) {
            result = 0;
        } else {
            result = showBell.hashCode();
        }
        int result2 = (hashCode + result) * 31;
        Boolean  generateMultiKeyPair = this.generateMultiKeyPair;
        if (generateMultiKeyPair != null) {
            generateMultiKeyPairHash = generateMultiKeyPair.hashCode();
        }
        return result2 + generateMultiKeyPairHash;
    }

    public String toString() {
        return "AuthorizedFeaturesResponseGrpc(showCreateTeamPromotions=" + this.showCreateTeamPromotions + ", showBell=" + this.showBell + ", generateMultiKeyPair=" + this.generateMultiKeyPair + ")";
    }
}
