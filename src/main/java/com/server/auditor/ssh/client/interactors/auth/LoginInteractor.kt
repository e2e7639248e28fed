/*
 * Signs a user in over one of two paths and reports every outcome to a LoginView. The REST path
 * builds a UserAuthModel from the credentials, awaits the repository's result and maps each result
 * case to one view call. The gRPC path opens a connection, sends an initial request and then
 * reacts through the LoginCallback methods, where an SRP session derives a key that decrypts the
 * API key. The credentials and local data count from the latest login call are kept in fields that
 * later callbacks read, so a login call must come before any callback. Most gRPC callbacks cancel
 * the client before they notify the view.
 */
package com.server.auditor.ssh.client.interactors.auth

import android.util.Base64
import com.valmenex.terminal.utils.TerminalLog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.auth.response.BulkAccountResponse2
import com.server.auditor.ssh.client.app.auth.response.GrpcLoginClient
import com.server.auditor.ssh.client.app.repo.AuthRequestFactory
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.exception.EncryptException
import com.server.auditor.ssh.client.exception.FormatException
import com.server.auditor.ssh.client.exception.IoFailureException
import com.server.auditor.ssh.client.exception.NetworkException
import com.server.auditor.ssh.client.exception.NotFoundException
import com.server.auditor.ssh.client.exception.PermissionException
import com.server.auditor.ssh.client.exception.ProtocolException
import com.server.auditor.ssh.client.exception.TimeoutException2
import com.server.auditor.ssh.client.exception.ValidationException
import com.server.auditor.ssh.client.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.sync.device.MobileDeviceFactory
import com.server.auditor.ssh.client.sync.encryption.AuthRepository
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthorizedFeaturesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CurrentPeriodReponse
import com.server.auditor.ssh.client.synchronization.api.models.user.FeatureTogglesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PersonalSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.StudentResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.exhaustive
import java.util.Arrays

/**
 * Passes itself as the LoginCallback when it connects, so the gRPC client's replies come back into
 * the override methods below, which then forward to callback.
 */
class LoginInteractor(
    private val signInGrpcRepository: GrpcLoginClient,
    private val loginApiRepository: AuthRepository,
    private val localDataCounterRepository: LocalDataCounterRepository,
    private val srpSessionRepo: SrpClientSession,
    private val encryptionKeyCryptoSystemRepo: AuthRequestFactory,
    private val deviceInfoRepo: MobileDeviceFactory,
    private val callback: LoginView
) : GrpcLoginClient.LoginCallback {

    /**
     * Null until login or loginLegacy runs. onInitialResponse returns early while it is null,
     * onLoginSuccess takes the username from it, and onNotMigrated hands it back to the view.
     */
    private var authCredentials: AuthenticationCredentials? = null
    /**
     * Captured on every login call. Only restLogin uses it, to choose between a team invite and a
     * plain success.
     */
    private var localDataCount = 0

    /**
     * The interactor reports results only through these methods; gRPC and REST failures with
     * different causes are routed to different methods here.
     */
    interface LoginView {
        fun showLoginSuccess(result: AuthResponseModel)
        fun showErrorCode(code: Int?)
        fun showError(message: String?)
        fun showSrpError()
        fun showSrpPublicDataError()
        fun showGenericError()
        fun showErrorMessage(message: String)
        fun showAuthyError(result: AuthyTokenErrorModel)
        fun showMinimalVersionError(result: MinimalVersionErrorModel)
        fun showTeamInvite(result: AuthResponseModel)
        fun showMessage(message: String)
        fun showErrorDetails(details: String)
        fun saveCredentials(credentials: AuthenticationCredentials)
    }

    /**
     * Always takes the REST path, whatever the gRPC resource flag says. The password bytes are
     * turned back into a string with CharBytesConverter for the request model.
     */
    suspend fun loginLegacy(credentials: AuthenticationCredentials) {
        authCredentials = credentials
        localDataCount = localDataCounterRepository.count()
        val restModel = UserAuthModel(
            email = credentials.username,
            password = CharBytesConverter.toCharString(credentials.encodedPasswordByteArray),
            code = credentials.code
        )

        // The count is passed explicitly, although restLogin could read the field.
        restLogin(restModel, localDataCount)
    }

    /**
     * connect must run before sendInitialRequest so that replies to the initial request reach this
     * object. A null code is sent as an empty string. The password is not sent here; it is used
     * later inside the SRP exchange in onInitialResponse.
     */
    private fun sendGrpcLogin(credentials: AuthenticationCredentials) {
        val deviceInfo = deviceInfoRepo.createMobileDevice()
        signInGrpcRepository.connect(GRPC_AUTH_HOST, this)
        signInGrpcRepository.sendInitialRequest(
            credentials.username,
            credentials.code ?: "",
            deviceInfo.name, deviceInfo.subName, deviceInfo.token,
            deviceInfo.osVersion, deviceInfo.appVersion, deviceInfo.pushToken
        )
    }

    /**
     * Suspends on the repository call, then turns the single result into exactly one view call.
     */
    private suspend fun restLogin(model: UserAuthModel, localDataCount: Int) {
        val result = loginApiRepository.login(model)

        // The trailing exhaustive makes this when an expression, so the compiler checks that every
        // LoginResult case is handled and a new case fails to compile until it gets a branch.
        when (result) {
            is AuthRepository.LoginResult.Success -> {
                // The == true comparison treats a missing account or a null team flag as false.
                // For example, team true with a count of 3 shows the invite, while team true with
                // a count of 0, or team null, shows success.
                if (result.value.bulkAccountResponse.account?.team == true && localDataCount > 0) {
                    callback.showTeamInvite(result.value)
                } else {
                    callback.showLoginSuccess(result.value)
                }
            }
            is AuthRepository.LoginResult.AuthyError -> callback.showAuthyError(result.value)
            is AuthRepository.LoginResult.MinimalVersionError -> callback.showMinimalVersionError(result.value)
            is AuthRepository.LoginResult.LocalizedError -> callback.showErrorMessage(result.value.localizedMessage ?: "")
            is AuthRepository.LoginResult.TextError -> callback.showError(result.value)
            is AuthRepository.LoginResult.Failure -> {
                // The exception is logged before the view gets a generic message, so the cause is
                // kept in the logs.
                TerminalLog.logException(result.value)
                callback.showGenericError()
            }
            // Unexpected carries no value, so a ProtocolException is created just for logging, and
            // the view gets the localized unexpected-error text.
            AuthRepository.LoginResult.Unexpected -> {
                TerminalLog.logException(ProtocolException())
                callback.showError(TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                )
            }
            is AuthRepository.LoginResult.ErrorCode -> callback.showErrorCode(result.value)
            is AuthRepository.LoginResult.ErrorDetails -> callback.showErrorDetails(result.value)
        }.exhaustive
    }

    /**
     * The resource flag is read on each call. When it is true, this function returns once the
     * initial request is sent, and the outcome arrives later through the callbacks. When it is
     * false, it does the same work as loginLegacy.
     */
    suspend fun login(credentials: AuthenticationCredentials) {
        authCredentials = credentials
        localDataCount = localDataCounterRepository.count()
        if (TermiusApplication.getTermiusAppContext().resources.getBoolean(R.bool.ft_grpc_login_enable)) {
            sendGrpcLogin(credentials)
        } else {
            val restModel = UserAuthModel(
                email = credentials.username,
                password = CharBytesConverter.toCharString(credentials.encodedPasswordByteArray),
                code = credentials.code
            )

            restLogin(restModel, localDataCount)
        }
    }

    /**
     * Handles the server's first reply. It configures the SRP session with the identifier, the
     * password bytes and the salt, accepts the server's public value, then sends the client's
     * public value and proof. Each failed step ends with its own view error.
     */
    override fun onInitialResponse(publicData: String, salt: String, identifier: String) {
        val srpSession = srpSessionRepo
        if (authCredentials == null) {
            return
        }

        // Flag 0 is Base64.DEFAULT. A false return from configure leads to showSrpError in the
        // outer else branch.
        if (srpSession.configure(identifier, authCredentials!!.encodedPasswordByteArray, Base64.decode(salt, 0))) {
            if (srpSession.acceptServerPublicValue(publicData)) {
                val clientPublicData = srpSession.publicValue
                val proof = srpSession.generateClientProof()
                // The server's answer comes back through onLoginSuccess or through one of the
                // error callbacks.
                signInGrpcRepository.sendFinalRequest(clientPublicData, proof)
            } else {
                TerminalLog.logException(TimeoutException2())
                TerminalLog.logError("gRPC returned invalid server public data")
                callback.showSrpPublicDataError()
                srpSession.dispose()
            }
        } else {
            TerminalLog.logException(TimeoutException2())
            TerminalLog.logError("Srp could not initialize")
            callback.showSrpError()
        }
    }

    // Decrypts the API key with the SRP session key and maps the gRPC account data to the REST models.
    override fun onLoginSuccess(
        serverProof: String,
        encryptedApiKey: String,
        salt: String,
        hmacSalt: String,
        sessionSalt: String,
        bulkAccount: BulkAccountResponse2
    ) {
        // The client is cancelled first, so the stream is closed on every branch below.
        signInGrpcRepository.cancel()
        val srpSession = srpSessionRepo
        // The server proof is checked before any key is derived. A mismatch logs a
        // NetworkException and shows a generic error.
        if (srpSession.validateServerProof(serverProof)) {
            val decodedSalt = Base64.decode(sessionSalt, 0)
            // The session key is the SRP secret salted with the decoded sessionSalt. An empty
            // array counts as failure and leads to the NotFoundException branch.
            val sessionKey: ByteArray = srpSession.getSaltedSecretKey(decodedSalt)
            if (sessionKey.isNotEmpty()) {
                val encryptedKey = Base64.decode(encryptedApiKey, 0)
                val decryptResult: ByteArray = encryptionKeyCryptoSystemRepo.decrypt(sessionKey, encryptedKey)
                // The decrypted array is not checked itself; success is judged only by the
                // factory's lastError being 0 after the call.
                val isDecypted = encryptionKeyCryptoSystemRepo.lastError == 0
                if (isDecypted) {
                    val user = authCredentials?.username
                    // String(ByteArray) decodes with the platform default charset, which is UTF-8
                    // on Android.
                    val apiKey = String(decryptResult)
                    // user comes from the stored credentials and is null if none were stored.
                    val key = ApiKey(user, apiKey, salt, hmacSalt)
                    // Each optional gRPC section becomes its REST model only when present; a
                    // missing section stays null in the final response.
                    val trial = bulkAccount.trial?.let {
                        TrialResponse(
                            it.isActive, it.validUntil, it.createdAt, it.downgradedFrom, it.trialType
                        )
                    }
                    val student = bulkAccount.student?.let {
                        StudentResponse(it.isActive, it.validUntil, it.createdAt, it.githubLogin)
                    }
                    val personal = bulkAccount.personalSubscription?.let {
                        PersonalSubscriptionResponse(
                            it.planType, it.isRefunded, it.isAutoRenew, it.isRevokable,
                            it.isCancelable, it.isReactivatable, it.verbosePlanName, it.platform, it.updatedAt,
                            CurrentPeriodReponse(it.currentPeriod.from, it.currentPeriod.until),
                            it.validUntil, it.createdAt, it.status, it.now
                        )
                    }
                    val team = bulkAccount.teamSubscription?.let {
                        TeamSubscriptionResponse(
                            it.planType, it.isRefunded, it.isAutoRenew, it.isRevokable,
                            it.isCancelable, it.isReactivatable, it.verbosePlanName, it.platform, it.updatedAt,
                            CurrentPeriodReponse(it.currentPeriod.from, it.currentPeriod.until),
                            it.validUntil, it.createdAt, it.status, it.now
                        )
                    }
                    // The ids are widened with toLong. Missing authorized features default to
                    // false one by one, so a null block gives three false values.
                    val account = bulkAccount.account?.let {
                        AccountResponse(
                            it.id.toLong(),
                            it.userId.toLong(),
                            it.isEmailConfirmed,
                            it.isNeedToUpdateSubscription,
                            it.isProMode,
                            it.isTwoFactorAuth,
                            it.isTeam,
                            FeatureTogglesResponse(it.featureToggles.toggles),
                            AuthorizedFeaturesResponse(
                                it.authorizedFeatures?.showCreateTeamPromotions ?: false,
                                it.authorizedFeatures?.showBell ?: false,
                                it.authorizedFeatures?.generateMultiKeyPair ?: false
                            ),
                            it.expiredScreenType,
                            it.updatedAt,
                            it.registeredAt,
                            it.now,
                            it.planType,
                            it.userType,
                            it.countryCode,
                            it.currentPeriod?.let { CurrentPeriodReponse(it.from, it.until) },
                            it.fullName,
                            it.company,
                            it.address,
                            it.teamDisplayName
                        )
                    }

                    // team holds the team subscription, while team2 holds the team itself; both
                    // are passed by position below.
                    val team2 = bulkAccount.team?.let {
                        TeamResponse(it.id, it.owner, it.ownerName, it.isOwner,
                            it.membersCount, it.slotsCount, it.name, it.isTwoFactorAuth,
                            it.teamPermissions
                            )
                    }

                    // The positional order is trial, student, personal subscription, team
                    // subscription, account, team.
                    val response = BulkAccountResponse(trial, student, personal, team, account, team2)
                    callback.showLoginSuccess(AuthResponseModel(key, response))
                    // The session is disposed on each branch of this method once the view has been
                    // notified.
                    srpSession.dispose()
                } else {
                    // Each failure branch logs a different exception type, so the logs show which
                    // step failed: decryption here, key derivation and proof checks below.
                    TerminalLog.logException(EncryptException())
                    callback.showGenericError()
                    srpSession.dispose()
                }
            } else {
                TerminalLog.logException(NotFoundException())
                callback.showGenericError()
                srpSession.dispose()
            }
        } else {
            TerminalLog.logException(NetworkException())
            callback.showGenericError()
            srpSession.dispose()
        }
    }

    /**
     * The server's message is shown as is.
     */
    override fun onAppOutdated(message: String) {
        signInGrpcRepository.cancel()
        callback.showMessage(message)
    }

    override fun onErrorCode(code: String, message: String) = Unit

    /**
     * This callback does not cancel the client. A null details value falls back to the localized
     * unexpected-error text.
     */
    override fun onErrorDetails(details: String?) {
        if (details != null) {
            callback.showError(details)
        } else {
            callback.showError(TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_unexpected_error)
            )
        }
    }

    /**
     * Logs an IoFailureException, cancels the client and shows the unexpected-error text.
     */
    override fun onInvalidPublicData() {
        TerminalLog.logException(IoFailureException())
        signInGrpcRepository.cancel()
        callback.showError(TermiusApplication.getTermiusAppContext()
            .getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * A failed proof is shown as invalid credentials and is not logged.
     */
    override fun onInvalidProof() {
        signInGrpcRepository.cancel()
        callback.showError(TermiusApplication.getTermiusAppContext()
            .getString(R.string.login_registration_invalid_credentials)
        )
    }

    /**
     * Logs a FormatException, cancels the client and shows the unexpected-error text.
     */
    override fun onInvalidArgument() {
        TerminalLog.logException(FormatException())
        signInGrpcRepository.cancel()
        callback.showError(TermiusApplication.getTermiusAppContext()
            .getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * Logs a TimeoutException2, cancels the client and shows the unexpected-error text.
     */
    override fun onFailure() {
        TerminalLog.logException(TimeoutException2())
        signInGrpcRepository.cancel()
        callback.showError(TermiusApplication.getTermiusAppContext()
            .getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * Passes a null code, so the view must accept a missing code.
     */
    override fun onUnavailable() {
        signInGrpcRepository.cancel()
        callback.showErrorCode(null)
    }

    /**
     * Logs a ValidationException, cancels the client and shows the unexpected-error text.
     */
    override fun onUnrecognized() {
        TerminalLog.logException(ValidationException())
        signInGrpcRepository.cancel()
        callback.showError(TermiusApplication.getTermiusAppContext()
            .getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * The server's message goes to the view unchanged.
     */
    override fun onDeletionScheduled(message: String) {
        signInGrpcRepository.cancel()
        callback.showError(message)
    }

    /**
     * Hands the stored credentials back through saveCredentials. If none are stored, it logs and
     * shows a generic error instead.
     */
    override fun onNotMigrated() {
        signInGrpcRepository.cancel()
        authCredentials?.let {
            callback.saveCredentials(it)
        } ?: run {
            TerminalLog.logException(TimeoutException2())
            callback.showGenericError()
        }
    }

    /**
     * Logs a PermissionException before passing the server's message on.
     */
    override fun onUnauthenticated(message: String) {
        TerminalLog.logException(PermissionException())
        signInGrpcRepository.cancel()
        callback.showError(message)
    }

    /**
     * Cancels the client and passes the server's message to the view.
     */
    override fun onInactiveTrial(message: String) {
        signInGrpcRepository.cancel()
        callback.showError(message)
    }

    /**
     * Wraps the detail text in a new AuthyTokenErrorModel, so the view can reuse the same
     * showAuthyError handling as the REST path's AuthyError result.
     */
    override fun onOtpRequired(details: String) {
        signInGrpcRepository.cancel()
        val errorModel = AuthyTokenErrorModel()
        errorModel.authyErrors = arrayOf(details)
        callback.showAuthyError(errorModel)
    }

    /**
     * Logs the exception it received and does not cancel the client.
     */
    override fun onConnectError(e: Exception) {
        TerminalLog.logException(e)
        callback.showGenericError()
    }

    /**
     * Logs a ValidationException, cancels the client and shows a generic error.
     */
    override fun onUnknownResponse() {
        TerminalLog.logException(ValidationException())
        signInGrpcRepository.cancel()
        callback.showGenericError()
    }

    /**
     * A plain class with hand-written equality, because ByteArray compares by identity; without
     * these overrides, two credentials with the same password bytes would not be equal.
     */
    class AuthenticationCredentials(
        val username: String,
        val encodedPasswordByteArray: ByteArray,
        val code: String?
    ) {

        /**
         * Arrays.equals compares the password bytes by content, and the nullable code is compared
         * with ==, so two null codes are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AuthenticationCredentials

            if (username != other.username) return false
            if (!Arrays.equals(encodedPasswordByteArray, other.encodedPasswordByteArray)) return false
            if (code != other.code) return false

            return true
        }

        /**
         * Uses the usual 31-multiplier combination, which matches equals: content-equal byte
         * arrays give equal Arrays.hashCode values, and a null code adds 0.
         */
        override fun hashCode(): Int {
            var result = username.hashCode()
            result = 31 * result + Arrays.hashCode(encodedPasswordByteArray)
            result = 31 * result + (code?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "AuthenticationCredentials(username=$username, encodedPasswordByteArray=${Arrays.toString(encodedPasswordByteArray)}, code=$code)"
        }
    }

    /**
     * Holds the gRPC host used by sendGrpcLogin.
     */
    companion object {
        /**
         * A getter rather than a stored value, so AppSettings is read again on each gRPC login,
         * and a changed address applies to the next login.
         */
        private val GRPC_AUTH_HOST: String get() = AppSettings.getGrpcAuthAddress()
    }

}
