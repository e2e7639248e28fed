/*
 * Registers a regular account by sending one User request and reporting its outcome through a
 * single callback. The User combines the given username and password with a purchase token,
 * subscription SKU and package name read from the storages on every call. Each
 * RegistrationApiRepository result variant maps to exactly one RegistrationCallback method, so one
 * registration call triggers one callback.
 */
package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.sync.device.PackageNameProvider
import com.server.auditor.ssh.client.sync.encryption.RegistrationApiRepository
import com.server.auditor.ssh.client.sync.subscription.PurchaseTokenStorage
import com.server.auditor.ssh.client.sync.subscription.SubscriptionSkuStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.User
import com.server.auditor.ssh.client.utils.exhaustive
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

class RegistrationInteractor(
    private val registrationApiRepository: RegistrationApiRepository,
    private val tokenRepository: PurchaseTokenStorage,
    private val skuSubscriptionRepository: SubscriptionSkuStorage,
    private val packageNameRepository: PackageNameProvider,
    private val avoAnalytics: AnalyticsTracker,
    private val callback: RegistrationCallback
) {

    suspend fun registration(
        username: String,
        password: String
    ) {
        // The password fills two consecutive User fields and the store name is fixed. The when is
        // an expression here, so a new result variant fails to compile until it gets a branch.
        when (val result = registrationApiRepository.registration(
            User(
                username,
                password,
                password,
                "google_play",
                tokenRepository.getPurchaseToken(),
                skuSubscriptionRepository.getSubscriptionSku(),
                "",
                packageNameRepository.getPackageName()
            )
        )) {
            is RegistrationApiRepository.Result.Success -> {
                callback.onRegistrationSuccess()
            }
            is RegistrationApiRepository.Result.Failed -> {
                // Only the username error from the bad request reaches the callback; nothing else
                // in it is reported.
                callback.onUsernameError(result.badRequest.usernameError)
            }
            is RegistrationApiRepository.Result.Empty -> {
                callback.onGenericError()
            }
            is RegistrationApiRepository.Result.NetworkError -> {
                // A network error whose localized message is null still reaches onError, as an
                // empty string.
                callback.onError(result.exception.localizedMessage ?: "")
            }
            is RegistrationApiRepository.Result.Error -> {
                // A non-null message goes to onErrorMessage; a null message falls back to
                // onGenericError.
                result.exception.localizedMessage?.let { msg -> callback.onErrorMessage(msg) }
                    ?: callback.onGenericError()
            }
        }.exhaustive
    }

    /**
     * Implemented by the caller, which receives exactly one of these calls per registration.
     */
    interface RegistrationCallback {
        fun onRegistrationSuccess()
        fun onGenericError()
        fun onError(msg: String)
        fun onUsernameError(msg: String)
        fun onErrorMessage(msg: String)
    }

    companion object {
    }
}
