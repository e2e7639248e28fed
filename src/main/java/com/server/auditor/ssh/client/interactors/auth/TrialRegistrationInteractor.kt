/*
 * Registers a trial account from a username and a byte-array password, and reports the outcome
 * through one callback. The password is turned into a String, placed in a UserTrial together with
 * the auto-renew flag, and sent through TeamApiService. On success the trial registration is
 * tracked in analytics before the callback fires. A bad request is split into the already-exists
 * case and all other username errors, and every other result maps to one callback.
 */
package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.sync.encryption.TeamApiService
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.TrialRegistrationBadRequest
import com.server.auditor.ssh.client.utils.exhaustive
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

class TrialRegistrationInteractor(
    private val trialRegistrationApiRepository: TeamApiService,
    private val avoAnalytics: AnalyticsTracker,
    private val callback: RegistrationCallback
) {
    suspend fun trialRegistration(
        username: String,
        password: ByteArray,
        isAutoRenew: Boolean,
        trialPeriod: Int,
        isFirstTrial: Boolean
    ) {
        // The converted string fills both password fields of the UserTrial.
        val passwordString = CharBytesConverter.getString(password)
        when (val result = trialRegistrationApiRepository.trialRegistration(
            UserTrial(
                username,
                passwordString,
                passwordString,
                isAutoRenew
            )
        )) {
            is TeamApiService.RegistrationResult.Success -> {
                // The trial period and first-trial flag are used only here, so only a successful
                // registration reaches analytics.
                avoAnalytics.trackTrialRegistration(username, avoAnalytics.mapTrialPeriod(trialPeriod), isFirstTrial)
                callback.onTrialRegistered()
            }
            is TeamApiService.RegistrationResult.Failed -> {
                handleBadRequest(result.badRequest)
            }
            is TeamApiService.RegistrationResult.Empty -> {
                callback.onGenericError()
            }
            is TeamApiService.RegistrationResult.NetworkError -> {
                // A null localized message still reaches onError, as an empty string.
                callback.onError(result.exception.localizedMessage ?: "")
            }
            is TeamApiService.RegistrationResult.Error -> {
                // A non-null message goes to onErrorMessage; a null one falls back to
                // onGenericError.
                result.exception.localizedMessage?.let { msg -> callback.onErrorMessage(msg) }
                    ?: callback.onGenericError()
            }
        }.exhaustive
    }

    /**
     * Only an exact match of the server's username text counts as an existing user. Any other
     * wording goes to onUsernameError, and a null error arrives there as an empty string.
     */
    private fun handleBadRequest(error: TrialRegistrationBadRequest) {
        if (error.usernameError != null
            && error.usernameError == "A user with that username already exists.") {
            callback.onUserAlreadyExists()
        } else {
            callback.onUsernameError(error.usernameError ?: "")
        }
    }

    interface RegistrationCallback {
        fun onTrialRegistered()
        fun onGenericError()
        fun onError(msg: String)
        fun onUserAlreadyExists()
        fun onErrorMessage(msg: String)
        fun onUsernameError(msg: String)
    }

    companion object {
    }
}
