/*
 * Copies parts of an account response and a team-creation response into app settings, each on the
 * injected IO dispatcher. Each of the three save methods opens one preferences editor. It puts
 * values for fields that are present and removes keys for fields that are null, so values from an
 * earlier response do not linger. It then hands the edits over with apply(). Team name and owner
 * go to a separate key-value storage as bytes, and the team id goes to the analytics tracker.
 */
package com.server.auditor.ssh.client.repositories.account

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TeamTrialAccountInfoSaveRepository(
    private val ioDispatcher: CoroutineDispatcher,
    private val termiusStorage: AppSettings
) {

    suspend fun saveUserInfo(userInfo: AccountResponse) = withContext(ioDispatcher) {
        val provider = termiusStorage.getPreferences().edit().apply {
            with(userInfo) {
                // Plan type is written by AppSettings itself, not through this editor.
                termiusStorage.setPlanType(planType)
                putString("key_account_now", now)
                // This is the same key that AccountUserTypeLocalInfoRepository reads back.
                putString("key_account_user_type", userType)

                currentPeriod?.run {
                    putString("key_user_account_period_from", from)
                    putString("key_user_account_period_until", until)
                } ?: run {
                    remove("key_user_account_period_from")
                    remove("key_user_account_period_until")
                }
            }
        }

        // Edits made on the editor take effect only from this apply() call.
        provider.apply()
    }

    suspend fun saveFeaturesInfo(userInfo: AccountResponse) = withContext(ioDispatcher) {
        val provider = termiusStorage.getPreferences().edit().apply {
            userInfo.authorizedFeatures.let { features ->
                if (features != null) {
                    // A present features object with a null flag leaves the stored flag unchanged;
                    // only a null features object removes it.
                    features.showCreateTeamPromotions?.let {
                        putBoolean("authorized_feature_show_create_team_promo", it)
                    }
                } else {
                    remove("authorized_feature_show_create_team_promo")
                }

                userInfo.expiredScreenType.let { type ->
                    if (type != null) {
                        putString("expired_screen_type", type)
                    } else {
                        remove("expired_screen_type")
                    }
                }
            }
        }

        provider.apply()
    }

    suspend fun saveTeamInfo(createATeamResponse: CreateATeamResponse) {
        withContext(ioDispatcher) {
            termiusStorage.getPreferences().edit().run {
                createATeamResponse.team?.let {
                    // Stored as the string's bytes (UTF-8 by Kotlin's default) in the key-value
                    // storage, not in the preferences editor.
                    termiusStorage.getKeyValueStorage().putBytes("7465616D5F696E666F5F6E616D65", it.name.toByteArray())
                    termiusStorage.getKeyValueStorage().putBytes("7465616D5F696E666F5F6F776E6572", it.owner.toByteArray())
                    putBoolean("key_is_team_owner", it.isOwner)
                    AnalyticsTracker.getInstance().setTeamId(it.id)
                } ?: run {
                    termiusStorage.getKeyValueStorage().remove("7465616D5F696E666F5F6E616D65")
                    termiusStorage.getKeyValueStorage().remove("7465616D5F696E666F5F6F776E6572")
                    termiusStorage.getKeyValueStorage().remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                    termiusStorage.getKeyValueStorage().remove("7465616D5F6F776E65725F7075626C69635F6B6579")
                    remove("key_is_team_owner")
                    AnalyticsTracker.getInstance().clearTeamId()
                }

                // Applies only the owner-flag change; the key-value storage calls above do not go
                // through this editor.
                apply()
            }
        }
    }

    suspend fun updateProMode(proMode: Boolean) = withContext(ioDispatcher) {
        termiusStorage.setProMode(proMode)
    }
}
