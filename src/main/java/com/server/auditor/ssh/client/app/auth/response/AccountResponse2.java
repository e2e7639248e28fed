/*
 * Holds one account record as an immutable value: the constructor rejects null for eleven of its
 * reference fields, stores all twenty-one values, and the getters return them unchanged. Equality,
 * hashing and the text form all walk the same fields in declaration order, so two instances built
 * from equal values compare equal and hash alike. Four reference fields, userId,
 * authorizedFeatures, expiredScreenType and currentPeriod, may be null, and every method that
 * reads them handles that case. Timestamps, plan type and user type stay as raw strings; nothing
 * here parses or validates their content.
 */
package com.server.auditor.ssh.client.app.auth.response;

public final class AccountResponse2 {
    private final int id;
    /**
     * Boxed so it can be null; the constructor does not check it, and hashCode counts a null here
     * as 0.
     */
    private final Integer userId;
    private final boolean isEmailConfirmed;
    private final boolean needToUpdateSubscription;
    private final boolean proMode;
    private final boolean twoFactorAuth;
    private final boolean team;
    private final FeatureToggles featureToggles;
    /**
     * Nullable, unlike featureToggles; equals compares it null-safely and hashCode substitutes 0
     * when it is absent.
     */
    private final AuthorizedFeaturesResponse2 authorizedFeatures;
    private final String expiredScreenType;
    private final String updatedAt;
    private final String registeredAt;
    /**
     * Kept as the string the caller supplied, like updatedAt and registeredAt; no clock is read
     * here.
     */
    private final String now;
    private final String planType;
    private final String userType;
    private final String countryCode;
    private final CurrentPeriodResponse currentPeriod;
    private final String fullName;
    private final String company;
    private final String address;
    private final String teamDisplayName;

    /**
     * All null checks run before any assignment, so a null in any checked parameter throws with
     * that parameter's name, for example "planType", and no partly filled object is returned;
     * primitives and the four nullable references pass through unchecked.
     */
    public AccountResponse2(int id, Integer userId, boolean isEmailConfirmed, boolean needToUpdateSubscription, boolean proMode, boolean twoFactorAuth, boolean team, FeatureToggles featureToggles, AuthorizedFeaturesResponse2 authorizedFeatures, String expiredScreenType, String updatedAt, String registeredAt, String now, String planType, String userType, String countryCode, CurrentPeriodResponse currentPeriod, String fullName, String company, String address, String teamDisplayName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(featureToggles, "featureToggles");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(updatedAt, "updatedAt");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(registeredAt, "registeredAt");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(now, "now");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(planType, "planType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userType, "userType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(countryCode, "countryCode");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fullName, "fullName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(company, "company");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(address, "address");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(teamDisplayName, "teamDisplayName");
        this.id = id;
        this.userId = userId;
        this.isEmailConfirmed = isEmailConfirmed;
        this.needToUpdateSubscription = needToUpdateSubscription;
        this.proMode = proMode;
        this.twoFactorAuth = twoFactorAuth;
        this.team = team;
        this.featureToggles = featureToggles;
        this.authorizedFeatures = authorizedFeatures;
        this.expiredScreenType = expiredScreenType;
        this.updatedAt = updatedAt;
        this.registeredAt = registeredAt;
        this.now = now;
        this.planType = planType;
        this.userType = userType;
        this.countryCode = countryCode;
        this.currentPeriod = currentPeriod;
        this.fullName = fullName;
        this.company = company;
        this.address = address;
        this.teamDisplayName = teamDisplayName;
    }

    public final String getAddress() {
        return this.address;
    }

    public final AuthorizedFeaturesResponse2 getAuthorizedFeatures() {
        return this.authorizedFeatures;
    }

    public final String getCompany() {
        return this.company;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final CurrentPeriodResponse getCurrentPeriod() {
        return this.currentPeriod;
    }

    public final String getExpiredScreenType() {
        return this.expiredScreenType;
    }

    public final FeatureToggles getFeatureToggles() {
        return this.featureToggles;
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean isNeedToUpdateSubscription() {
        return this.needToUpdateSubscription;
    }

    public final String getNow() {
        return this.now;
    }

    public final String getPlanType() {
        return this.planType;
    }

    public final boolean isProMode() {
        return this.proMode;
    }

    public final String getRegisteredAt() {
        return this.registeredAt;
    }

    public final boolean isTeam() {
        return this.team;
    }

    public final String getTeamDisplayName() {
        return this.teamDisplayName;
    }

    public final boolean isTwoFactorAuth() {
        return this.twoFactorAuth;
    }

    public final String getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * May return null, so auto-unboxing the result into an int throws NullPointerException when
     * the user id is absent.
     */
    public final Integer getUserId() {
        return this.userId;
    }

    public final String getUserType() {
        return this.userType;
    }

    public final boolean isEmailConfirmed() {
        return this.isEmailConfirmed;
    }

    /**
     * Compares id and the five booleans with ==, and every reference field through
     * Intrinsics.areEqual, which treats two nulls as equal and null against non-null as unequal.
     * The first differing field returns false, so an id mismatch returns before
     * featureToggles.equals is called. Because the class is final, the instanceof test cannot
     * admit a subclass carrying extra state.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountResponse2)) {
            return false;
        }
        AccountResponse2 other = (AccountResponse2) obj;
        if (this.id != other.id) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.userId, other.userId)) {
            return false;
        }
        if (this.isEmailConfirmed != other.isEmailConfirmed) {
            return false;
        }
        if (this.needToUpdateSubscription != other.needToUpdateSubscription) {
            return false;
        }
        if (this.proMode != other.proMode) {
            return false;
        }
        if (this.twoFactorAuth != other.twoFactorAuth) {
            return false;
        }
        if (this.team != other.team) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.featureToggles, other.featureToggles)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.authorizedFeatures, other.authorizedFeatures)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.expiredScreenType, other.expiredScreenType)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.updatedAt, other.updatedAt)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.registeredAt, other.registeredAt)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.now, other.now)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.planType, other.planType)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.userType, other.userType)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.countryCode, other.countryCode)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.currentPeriod, other.currentPeriod)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.fullName, other.fullName)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.company, other.company)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.address, other.address)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.teamDisplayName, other.teamDisplayName)) {
            return false;
        }
        return true;
    }

    /**
     * Folds every field in declaration order with the multiply-by-31 step, counting true as 1,
     * false as 0 and a null nullable field as 0. Example: id = 2 starts at 62; a null userId adds
     * 0 and multiplies to 1922; isEmailConfirmed true gives (1922 + 1) * 31 = 59613. Int overflow
     * wraps silently, which does not matter for a hash.
     */
    public int hashCode() {
        int result = this.id * 31;
        Integer userId = this.userId;
        result = (result + (userId == null ? 0 : userId.hashCode())) * 31;
        result = (result + (this.isEmailConfirmed ? 1 : 0)) * 31;
        result = (result + (this.needToUpdateSubscription ? 1 : 0)) * 31;
        result = (result + (this.proMode ? 1 : 0)) * 31;
        result = (result + (this.twoFactorAuth ? 1 : 0)) * 31;
        // The team bit and featureToggles are folded in one expression; featureToggles needs no
        // null test because the constructor rejects null.
        result = ((result + (this.team ? 1 : 0)) * 31 + this.featureToggles.hashCode()) * 31;
        AuthorizedFeaturesResponse2 authorizedFeatures = this.authorizedFeatures;
        result = (result + (authorizedFeatures == null ? 0 : authorizedFeatures.hashCode())) * 31;
        String expiredScreenType = this.expiredScreenType;
        // expiredScreenType may be null and contributes 0; the six strings after it are
        // constructor-checked, so each is hashed directly before the running total is multiplied
        // by 31 again.
        result = (((((((result + (expiredScreenType == null ? 0 : expiredScreenType.hashCode())) * 31 + this.updatedAt.hashCode()) * 31 + this.registeredAt.hashCode()) * 31 + this.now.hashCode()) * 31 + this.planType.hashCode()) * 31 + this.userType.hashCode()) * 31 + this.countryCode.hashCode()) * 31;
        CurrentPeriodResponse currentPeriod = this.currentPeriod;
        result = (result + (currentPeriod != null ? currentPeriod.hashCode() : 0)) * 31;
        result = ((result + this.fullName.hashCode()) * 31 + this.company.hashCode()) * 31;
        return (result + this.address.hashCode()) * 31 + this.teamDisplayName.hashCode();
    }

    /**
     * Lists every field as name=value in declaration order, with nested objects through their own
     * toString and nulls printed as "null"; the text includes fullName, company and address, so
     * anything that logs it carries those values.
     */
    public String toString() {
        return "AccountResponseGrpc(id=" + this.id + ", userId=" + this.userId + ", isEmailConfirmed=" + this.isEmailConfirmed + ", needToUpdateSubscription=" + this.needToUpdateSubscription + ", proMode=" + this.proMode + ", twoFactorAuth=" + this.twoFactorAuth + ", team=" + this.team + ", featureToggles=" + this.featureToggles + ", authorizedFeatures=" + this.authorizedFeatures + ", expiredScreenType=" + this.expiredScreenType + ", updatedAt=" + this.updatedAt + ", registeredAt=" + this.registeredAt + ", now=" + this.now + ", planType=" + this.planType + ", userType=" + this.userType + ", countryCode=" + this.countryCode + ", currentPeriod=" + this.currentPeriod + ", fullName=" + this.fullName + ", company=" + this.company + ", address=" + this.address + ", teamDisplayName=" + this.teamDisplayName + ")";
    }
}
