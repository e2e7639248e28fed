/*
 * Turns account data kept in shared preferences and secure storage into one Account state and
 * publishes it through LiveData. observeAccount posts a FreeUserState placeholder once, then
 * computes the real state in a coroutine on the main dispatcher and only afterwards registers a
 * preference listener. Later writes to the cached-time or user-type keys rerun the same
 * computation and cancel any run still pending. createSpecificUserAccount picks the state from the
 * stored user-type string, and the day, hour, minute and percent helpers derive countdown figures
 * from stored UTC date strings.
 */
package com.server.auditor.ssh.client.app.interactor

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valmenex.terminal.utils.TerminalLog
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.AppSharedPreferences
import com.server.auditor.ssh.client.keystore.storage.SecureStorage
import com.server.auditor.ssh.client.models.Account
import com.server.auditor.ssh.client.models.AccountInfo
import com.server.auditor.ssh.client.models.AnonymousAccount
import com.server.auditor.ssh.client.models.ErrorState
import com.server.auditor.ssh.client.models.ExpiredPremiumState
import com.server.auditor.ssh.client.models.FreePlanState
import com.server.auditor.ssh.client.models.FreeUserState
import com.server.auditor.ssh.client.models.OtherPlanState
import com.server.auditor.ssh.client.models.PeriodicAccountState
import com.server.auditor.ssh.client.models.SyncState
import com.server.auditor.ssh.client.models.TeamTrialState
import com.server.auditor.ssh.client.models.TrialState
import com.server.auditor.ssh.client.utils.DateFormatter
import java.text.ParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.core.AppLogger

class UserAccountInteractorImpl(
    private val userAccountRepository: AppSharedPreferences,
    private val keyValueStorage: SecureStorage,
    private val termiusStorage: AppSettings,
    private val callback: AccountSession.SessionListener,
) : AccountSession {

    /**
     * Makes the FreeUserState placeholder go out only on the first observeAccount call for this
     * instance.
     */
    private var defaultSent = false

    /**
     * Handle of the recomputation still in flight; each launched block sets it back to null when
     * it completes, and a preference change cancels it before starting another.
     */
    private var accountJob: Job? = null
    /**
     * Held in a field so that refresh can unregister the very instance that observeAccount
     * registered.
     */
    private val preferencesListener =
        SharedPreferences.OnSharedPreferenceChangeListener { preferences, s ->
            onPreferenceChanged(preferences, s)
        }
    /**
     * Written with postValue for the placeholder and with value from the main-dispatcher
     * coroutines.
     */
    private val userAccountLiveData = MutableLiveData<Account>()

    private val parentJob = Job()
    /**
     * Every recomputation runs on the main dispatcher, so assigning LiveData.value inside the
     * launched blocks happens on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    /**
     * Returns the share of the period that is still remaining, not the share that has passed. It
     * stays at 100 when the start string is empty or parsing throws, and it is 0 once the end date
     * is reached.
     */
    private fun getPercentElapsed(createdPeriodic: String, untilPeriodic: String): Int {
        var percentsLeft = 100
        try {
            val periodicTotalTime: Long
            val millis = System.currentTimeMillis()

            // With no start date nothing is computed and 100 is returned.
            if (createdPeriodic.isNotEmpty()) {
                val leftPeriodicTime = millis - DateFormatter.parseUtcMillis(createdPeriodic)
                val rightPeriodicTime = DateFormatter.parseUtcMillis(untilPeriodic) - millis
                periodicTotalTime = leftPeriodicTime + rightPeriodicTime
                // Subtracting the elapsed part from the total leaves the time until the end date.
                val periodicPassedTime = periodicTotalTime - leftPeriodicTime
                // Example: started 10 days ago and ending in 30 days gives a total of 40 days and
                // a remainder of 30 days, so (30 * 100) / 40 = 75. If the end has passed, the
                // remainder is not positive and 0 is used.
                percentsLeft = if (periodicPassedTime > 0) {
                    ((periodicPassedTime * 100f) / periodicTotalTime).toInt()
                } else {
                    0
                }
            }

        } catch (e: ParseException) {
            // On a parse failure the exception is reported and the value set so far is returned.
            TerminalLog.ErrorReporter.logException(e)
        }

        return percentsLeft
    }

    /**
     * Counts whole hours from a reference time to periodTime. The reference is the cached time
     * string under PREF_KEY_ACCOUNT_CACHE, or the device clock when that is empty. Returns -1 when
     * no time is left or parsing fails.
     */
    private fun getHoursLeft(periodTime: String): Long {
        val accountNow = userAccountRepository
            .getString(PREF_KEY_ACCOUNT_CACHE, "") as String
        var result: Long = -1
        try {
            val hoursLeftTime: Long = if (accountNow.isEmpty()) {
                DateFormatter.parseUtcMillis(periodTime) - System.currentTimeMillis()
            } else {
                DateFormatter.parseUtcMillis(periodTime) - DateFormatter.parseUtcMillis(accountNow)
            }
            if (hoursLeftTime > 0) {
                // Integer division truncates, so 5,400,000 ms (90 minutes) gives 1 hour. This is
                // the total in hours, not a component to be added to the minutes.
                result = hoursLeftTime / 1000 / 3600
            }
        } catch (e: ParseException) {
            TerminalLog.ErrorReporter.logException(e)
        }
        return result
    }

    /**
     * Same reference-time rule as getHoursLeft, but the result is in whole minutes. For the same
     * 90-minute gap this returns 90, so hours and minutes both describe the full remaining span.
     */
    private fun getMinutesLeft(periodTime: String): Long {
        val accountNow = userAccountRepository.getString(PREF_KEY_ACCOUNT_CACHE, "") as String
        var minutes: Long = -1
        try {
            val minutesLeftTime: Long = if (accountNow.isEmpty()) {
                DateFormatter.parseUtcMillis(periodTime) - System.currentTimeMillis()
            } else {
                DateFormatter.parseUtcMillis(periodTime) - DateFormatter.parseUtcMillis(accountNow)
            }
            if (minutesLeftTime > 0) {
                minutes = minutesLeftTime / 1000 / 60
            }
        } catch (e: ParseException) {
            TerminalLog.ErrorReporter.logException(e)
        }
        return minutes
    }

    /**
     * Unlike the hour and minute helpers, this one skips parsing entirely and returns -1 when
     * periodTime is empty.
     */
    private fun getDaysLeft(periodTime: String): Long {
        val accountInCache = userAccountRepository.getString(PREF_KEY_ACCOUNT_CACHE, "") as String
        var days: Long = -1
        if (periodTime.isNotEmpty()) {
            try {
                val daysLeftTime: Long = if (accountInCache.isEmpty()) {
                    DateFormatter.parseUtcMillis(periodTime) - System.currentTimeMillis()
                } else {
                    DateFormatter.parseUtcMillis(periodTime) - DateFormatter.parseUtcMillis(accountInCache)
                }
                if (daysLeftTime > 0) {
                    // The conversion to days is done by DateFormatter and only for a positive
                    // remainder; otherwise -1 stays.
                    days = DateFormatter.millisToDays(daysLeftTime)
                }
            } catch (e: ParseException) {
                TerminalLog.ErrorReporter.logException(e)
            }
        }
        return days
    }

    /**
     * Used by the "Premium" branch with the plan type from settings. An exact match with "Premium
     * Team Trial Expired" yields a SyncState that combines personal countdowns, taken from the
     * team-trial date keys, with an inactive team-trial part. Any other plan type yields a plain
     * PeriodicAccountState computed from the account period keys.
     */
    private fun createTeamTrialExpiredAccount(accountUserType: String): Account {
        val syncState = if (accountUserType == "Premium Team Trial Expired") {
            val teamValue = String(
                keyValueStorage.getBytes2(
                    "7465616D5F696E666F5F6E616D65", byteArrayOf()
                ), Charsets.UTF_8
            )
            val teamExtraValue = String(
                keyValueStorage.getBytes2(
                    "7465616D496E666F4D656D62657273436F756E74", byteArrayOf()
                ), Charsets.UTF_8
            )

            val personalAccountCreatedAt = userAccountRepository.getString(
                "key_team_trial_created_at", ""
            ) as String
            val personalAccountValidUntil = userAccountRepository.getString(
                "key_team_trial_valid_until", ""
            ) as String
            val daysLeft = getDaysLeft(personalAccountValidUntil)
            val hoursLeft = getHoursLeft(personalAccountValidUntil)
            val minutesLeft = getMinutesLeft(personalAccountValidUntil)
            val percentElapsed = getPercentElapsed(
                personalAccountCreatedAt, personalAccountValidUntil
            )

            val accountInfo = PeriodicAccountState(true, daysLeft, hoursLeft, minutesLeft, percentElapsed)
            // The team-trial part is marked inactive with -1 days, -1 hours, -1 minutes and 0
            // percent, and carries the two values read from secure storage.
            val teamTrialInfo = TeamTrialState(false, -1, -1, -1, 0, teamValue, teamExtraValue)
            SyncState(true, accountInfo, teamTrialInfo)
        } else {
            val createdPeriodic = userAccountRepository.getString(
                "key_user_account_period_from", ""
            ) as String
            val untilPeriodic = userAccountRepository.getString(
                "key_user_account_period_until", ""
            ) as String
            val daysLeft = getDaysLeft(untilPeriodic)
            val hoursLeft = getHoursLeft(untilPeriodic)
            val minutesLeft = getMinutesLeft(untilPeriodic)
            val percentElapsed = getPercentElapsed(createdPeriodic, untilPeriodic)

            // Non-matching plan types give an active periodic state based on the regular account
            // period.
            PeriodicAccountState(true, daysLeft, hoursLeft, minutesLeft, percentElapsed)
        }

        return syncState
    }

    /**
     * Fires callback.onRetry when the trial end date is not in the future and the
     * IS_TRIAL_PROMO_SHOWED flag is still false. Nothing here sets that flag, so every call that
     * meets the condition fires again.
     */
    private suspend fun showTrialPromoIfNeeded() {
        val untill = userAccountRepository.getString("key_user_account_period_until", "") as String
        val trialUntil = DateFormatter.parseUtcMillis(untill)
        val now = System.currentTimeMillis()
        val trialState = userAccountRepository
            .getBoolean("IS_TRIAL_PROMO_SHOWED", false)

        if (!trialState && trialUntil <= now) {
            // The callback runs on the IO dispatcher, and the caller's coroutine suspends until it
            // returns.
            withContext(Dispatchers.IO) {
                callback.onRetry()
            }
        }
    }

    /**
     * Only the cached-time key and the user-type key trigger a rebuild; writes to other keys are
     * ignored.
     */
    private fun onPreferenceChanged(preferences: SharedPreferences, key: String?) {
        if (key == PREF_KEY_ACCOUNT_CACHE || key == PREF_KEY_ACCOUNT_USER_TYPE) {
            // Cancelling first means that when several writes arrive together, only the latest
            // launch finishes and publishes.
            accountJob?.cancel()
            accountJob = scope.launch {
                val account = createSpecificUserAccount()
                userAccountLiveData.value = account
                accountJob = null
            }
        }
    }

    /**
     * Only detaches the preference listener; no recomputation happens, and changes are not tracked
     * again until observeAccount registers the listener anew.
     */
    override fun refresh() {
        userAccountRepository.unregisterOnSharedPreferenceChangeListener(preferencesListener)
    }

    override fun observeAccount(): LiveData<Account> {
        // The placeholder gives observers a value right away while the real state is built
        // asynchronously.
        if (!defaultSent) {
            userAccountLiveData.postValue(FreeUserState())
            defaultSent = true
        }
        // Each call starts a new computation without cancelling a previous accountJob.
        accountJob = scope.launch {
            val account = createSpecificUserAccount()

            userAccountLiveData.value = account
            accountJob = null
            // Registering only after the first result has been published means preference changes
            // made before then do not trigger an extra rebuild.
            userAccountRepository.registerOnSharedPreferenceChangeListener(preferencesListener)
        }

        return userAccountLiveData
    }

    /**
     * Maps the stored user-type string to an Account subtype. Branches are checked in order, so an
     * empty value under the username key in secure storage gives AnonymousAccount whatever the
     * stored type is. Active states carry computed countdowns; expired ones use -1 days and zero
     * hours, minutes and percent. An unrecognised type falls back to FreeUserState.
     */
    suspend fun createSpecificUserAccount(): Account {
        val accountUserType = userAccountRepository.getString(PREF_KEY_ACCOUNT_USER_TYPE, "")
        val hasPersonalSubscription = userAccountRepository.getBoolean(
            "key_account_has_personal_subscription", false
        )

        val isNoUser = keyValueStorage.getBytes2(
            "6170695F757365726E616D65", byteArrayOf()
        ).isEmpty()
        // Period bounds are read once here and shared by every branch that shows a countdown.
        val createdPeriodic = userAccountRepository
            .getString("key_user_account_period_from", "") as String
        val untilPeriodic = userAccountRepository
            .getString("key_user_account_period_until", "") as String

        val specifiedUserAccount: Account = when {
            isNoUser -> AnonymousAccount()
            // "Premium" is refined further by the plan type that createTeamTrialExpiredAccount
            // receives.
            accountUserType == "Premium" -> createTeamTrialExpiredAccount(
                termiusStorage.getPlanType()
            )
            accountUserType == "Premium expired" -> {
                AppLogger.log("account type is premium expired")
                // Expired premium skips all date parsing and returns fixed figures.
                PeriodicAccountState(false, -1, 0, 0, 0)
            }
            accountUserType == "Trial" -> {
                val daysLeft = getDaysLeft(untilPeriodic)
                val hoursLeft = getHoursLeft(untilPeriodic)
                val minutesLeft = getMinutesLeft(untilPeriodic)
                val percentElapsed = getPercentElapsed(createdPeriodic, untilPeriodic)
                val teamValue = String(
                    keyValueStorage.getBytes2(
                        "7465616D5F696E666F5F6E616D65", byteArrayOf()
                    ), Charsets.UTF_8
                )
                val teamExtraValue = String(
                    keyValueStorage.getBytes2(
                        "7465616D496E666F4D656D62657273436F756E74", byteArrayOf()
                    ), Charsets.UTF_8
                )

                // The team-trial shape needs both the personal-subscription flag and a non-empty
                // team value; otherwise the branch falls back to a plain TrialState with the
                // regular countdown.
                val isTeamTrialUser = hasPersonalSubscription && teamValue.isNotEmpty()
                when {
                    isTeamTrialUser -> {
                        val personalAccountCreatedAt = userAccountRepository.getString(
                            "key_team_trial_created_at", ""
                        ) as String
                        val personalAccountValidUntil = userAccountRepository.getString(
                            "key_team_trial_valid_until", ""
                        ) as String
                        val personalAccountDaysLeft = getDaysLeft(personalAccountValidUntil)
                        val personalAccountHoursLeft = getHoursLeft(personalAccountValidUntil)
                        val personalAccountMinutesLeft = getMinutesLeft(personalAccountValidUntil)
                        val personalAccountPercentElapsed = getPercentElapsed(
                            personalAccountCreatedAt, personalAccountValidUntil
                        )

                        // Personal figures come from the team-trial date keys, while the team part
                        // reuses the regular account-period countdown computed above.
                        val accountInfo = PeriodicAccountState(
                            true, personalAccountDaysLeft, personalAccountHoursLeft,
                            personalAccountMinutesLeft, personalAccountPercentElapsed)
                        val teamTrialInfo = TeamTrialState(
                            true, daysLeft, hoursLeft, minutesLeft,
                            percentElapsed, teamValue, teamExtraValue
                        )
                        SyncState(true, accountInfo, teamTrialInfo)
                    }
                    else -> TrialState(true, daysLeft, hoursLeft, minutesLeft, percentElapsed, teamValue)
                }
            }
            accountUserType == "Trial expired" -> {
                // The three expired branches that call showTrialPromoIfNeeded suspend here until
                // it returns, before producing their state.
                showTrialPromoIfNeeded()
                TrialState(false, -1, 0, 0, 0, "")
            }
            accountUserType == "Team Trial owner expired" -> {
                val teamValue = String(
                    keyValueStorage.getBytes2(
                        "7465616D5F696E666F5F6E616D65", byteArrayOf()
                    ), Charsets.UTF_8
                )
                ExpiredPremiumState(false, -1, 0, 0, 0, teamValue)
            }
            accountUserType == "Team member" -> {
                val daysLeft = getDaysLeft(untilPeriodic)
                val hoursLeft = getHoursLeft(untilPeriodic)
                val minutesLeft = getMinutesLeft(untilPeriodic)
                val percentElapsed = getPercentElapsed(createdPeriodic, untilPeriodic)
                val teamValue = String(
                    keyValueStorage.getBytes2(
                        "7465616D5F696E666F5F6E616D65", byteArrayOf()
                    ), Charsets.UTF_8
                )
                val memberExtraValue = String(
                    keyValueStorage.getBytes2(
                        "7465616D5F696E666F5F6F776E6572", byteArrayOf()
                    ), Charsets.UTF_8
                )
                // Team members get the regular countdown together with two values from secure
                // storage, team and owner.
                OtherPlanState(true, daysLeft, hoursLeft, minutesLeft,
                    percentElapsed, teamValue, memberExtraValue)
            }
            accountUserType == "Team member expired" -> {
                val teamValue = String(keyValueStorage.getBytes2("7465616D5F696E666F5F6E616D65", byteArrayOf()), Charsets.UTF_8)
                val memberExtraValue = String(keyValueStorage.getBytes2("7465616D5F696E666F5F6F776E6572", byteArrayOf()), Charsets.UTF_8)
                OtherPlanState(false, -1, 0, 0, 0, teamValue, memberExtraValue)
            }
            accountUserType == "Team owner" -> {
                val daysLeft = getDaysLeft(untilPeriodic)
                val hoursLeft = getHoursLeft(untilPeriodic)
                val minutesLeft = getMinutesLeft(untilPeriodic)
                val percentElapsed = getPercentElapsed(createdPeriodic, untilPeriodic)
                val teamValue = String(keyValueStorage.getBytes2("7465616D5F696E666F5F6E616D65", byteArrayOf()), Charsets.UTF_8)
                ExpiredPremiumState(true, daysLeft, hoursLeft, minutesLeft, percentElapsed, teamValue)
            }
            accountUserType == "Team owner expired" -> {
                val teamValue = String(keyValueStorage.getBytes2("7465616D5F696E666F5F6E616D65", byteArrayOf()), Charsets.UTF_8)
                ExpiredPremiumState(false, -1, 0, 0, 0, teamValue)
            }
            accountUserType == "GitHub student" -> {
                val daysLeft = getDaysLeft(untilPeriodic)
                val hoursLeft = getHoursLeft(untilPeriodic)
                val minutesLeft = getMinutesLeft(untilPeriodic)
                val percentElapsed = getPercentElapsed(createdPeriodic, untilPeriodic)
                AccountInfo(true, daysLeft, hoursLeft, minutesLeft, percentElapsed)
            }
            accountUserType == "GitHub student expired" -> {
                showTrialPromoIfNeeded()
                AccountInfo(false, -1, 0, 0, 0)
            }
            accountUserType == "GitHub teacher" -> {
                val daysLeft = getDaysLeft(untilPeriodic)
                val hoursLeft = getHoursLeft(untilPeriodic)
                val minutesLeft = getMinutesLeft(untilPeriodic)
                val percentElapsed = getPercentElapsed(createdPeriodic, untilPeriodic)
                ErrorState(true, daysLeft, hoursLeft, minutesLeft, percentElapsed)
            }
            accountUserType == "GitHub teacher expired" -> {
                showTrialPromoIfNeeded()
                ErrorState(false, -1, 0, 0, 0)
            }
            // "Free" and the empty type map to different states; any other unmatched string also
            // lands on FreeUserState.
            accountUserType == "Free" -> FreePlanState()
            accountUserType == NO_ACCOUNT_TYPE -> FreeUserState()
            else -> FreeUserState()
        }

        // The chosen state is logged on every computation, both on the first build and on each
        // preference-driven rebuild.
        AppLogger.log("account type is $specifiedUserAccount")
        return specifiedUserAccount
    }

    companion object {
        private const val PREF_KEY_ACCOUNT_CACHE = "key_account_now"
        private const val PREF_KEY_ACCOUNT_USER_TYPE = "key_account_user_type"
        private const val NO_ACCOUNT_TYPE = ""
    }
}
