/*
 * Holds the account part of a bulk account answer. Most fields are nullable, but four flags, the
 * team Boolean and featureToggles are declared non-null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * team here is only a Boolean; the team's details live in BulkAccountResponse.team. updatedAt,
 * registeredAt and now stay raw strings, and currentPeriod keeps its type name as declared.
 */
data class AccountResponse(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("user_id")
    val userId: Long?,
    @SerializedName("is_email_confirmed")
    val isEmailConfirmed: Boolean,
    @SerializedName("need_to_update_subscription")
    val needToUpdateSubscription: Boolean,
    @SerializedName("pro_mode")
    val proMode: Boolean,
    @SerializedName("two_factor_auth")
    val twoFactorAuth: Boolean,
    @SerializedName("team")
    val team: Boolean,
    @SerializedName("feature_toggles")
    val featureToggles: FeatureTogglesResponse,
    @SerializedName("authorized_features")
    val authorizedFeatures: AuthorizedFeaturesResponse?,
    @SerializedName("expired_screen_type")
    val expiredScreenType: String?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("registered_at")
    val registeredAt: String?,
    @SerializedName("now")
    val now: String?,
    @SerializedName("plan_type")
    val planType: String?,
    @SerializedName("user_type")
    val userType: String?,
    @SerializedName("country_code")
    val countryCode: String?,
    @SerializedName("current_period")
    val currentPeriod: CurrentPeriodReponse?,
    @SerializedName("full_name")
    val fullName: String?,
    @SerializedName("company")
    val company: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("team_display_name")
    val teamDisplayName: String?,
)
