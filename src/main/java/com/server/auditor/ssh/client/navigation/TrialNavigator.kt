/*
 * Decides from stored preferences whether to replace the current screen with a trial-expired or
 * team-subscription-expired screen. It first reads a promo-shown flag. It then runs the
 * expired-screen date interactor synchronously, whose callback records whether the date rule is
 * met. Finally it branches on the stored expired screen type string, and returns true only on
 * branches that start an activity.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.AppSharedPreferences
import com.server.auditor.ssh.client.interactors.teamtrial.LastShownExpiredScreenDateInteractor
import com.server.auditor.ssh.client.repositories.ExpiredScreenPrefs
import kotlinx.coroutines.runBlocking

object TrialNavigator {
    /**
     * Static for Java callers; the repository defaults to the app-wide settings instance, but
     * callers may pass another AppSharedPreferences.
     */
    @JvmStatic
    fun showExpiredSubscriptionScreenIfNeeded(
        activity: Activity,
        insensitiveKeyValueRepository: AppSharedPreferences = AppSettings.getInstance().insensitiveKeyValueRepository): Boolean {
        // Written only by the callback below, so it stays false unless the interactor invokes the
        // callback before runBlocking returns; only the SUBSCRIBED_TRIAL_TEAM_OWNER types read it.
        var isNeedToShow = false
        val callback =
            object : LastShownExpiredScreenDateInteractor.ExpiredScreenDateCallback {
                override fun onExpiredScreenResult(showExpiredScreen: Boolean) {
                    isNeedToShow = showExpiredScreen
                }
            }
        val lastShownExpiredScreenDateInteractor = LastShownExpiredScreenDateInteractor(
            ExpiredScreenPrefs(insensitiveKeyValueRepository),
            callback
        )
        val isTrialScreenShowed =
            insensitiveKeyValueRepository.getBoolean("IS_TRIAL_PROMO_SHOWED", false)
        // The interactor reports through the callback whether the expired screen is due
        runBlocking {
            // runBlocking holds the calling thread until this suspend check finishes, so
            // isNeedToShow is settled before the when below reads it.
            lastShownExpiredScreenDateInteractor.isNeedToShowExpiredScreen(System.currentTimeMillis())
        }
        // A missing value gives the empty string, which falls to else and returns false, as do
        // PREMIUM and any unknown type.
        when (insensitiveKeyValueRepository.getString("expired_screen_type", "") as String) {
            "SUBSCRIBED_TRIAL_TEAM_OWNER",
            "SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS" -> {
                return if (isNeedToShow) {
                    TermiusTrialExpiredActivity.start(activity)
                    true
                } else false
            }

            "PREMIUM" -> return false
            "TRIAL", "GITHUB_STUDENT", "GITHUB_TEACHER" -> {
                // Trial and GitHub education types get the screen only while IS_TRIAL_PROMO_SHOWED
                // is false; the date check is not consulted.
                return if (
                    !isTrialScreenShowed
                ) {
                    TermiusTrialExpiredActivity.start(activity)
                    true
                } else false
            }

            "TRIAL_TEAM_OWNER", "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS" -> {
                // These owner types get the screen on every call, with no flag or date check.
                TermiusTrialExpiredActivity.start(activity)
                return true
            }


            "TEAM_OWNER", "TEAM_MEMBER" -> {
                // CLEAR_TOP plus finish() removes the calling activity, so the caller must not
                // keep using it after this true result.
                val intent = Intent(activity, TeamSubscriptionExpiredActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                activity.finish()
                return true
            }

            else -> return false
        }
    }
}
