/*
 * Migrates an account's encryption to a new scheme in two phases, with every outcome reported
 * through MigrationCallback and most failures logged through ErrorReporter.
 * startNewPasswordMigration regenerates crypto and snapshots the current salts and keys before
 * applying the new salts. It then loads the encryption key and sends a device password recovery
 * request carrying every synced model. On success it continues into startEnterPasswordMigration,
 * which runs the SRP salt, verifier, security token and migration request chain, and then a
 * post-migration cleanup ending in a full sync. Throttled replies start a countdown whose ticks
 * and finish return through the TimerCallback methods.
 */
package com.server.auditor.ssh.client.app.interactor

import android.util.Base64
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.repo.AccountSettings
import com.server.auditor.ssh.client.app.repo.ApiKeyStore
import com.server.auditor.ssh.client.app.repo.HostStore
import com.server.auditor.ssh.client.app.repo.InvalidateSyncDBRepo
import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.app.repo.SrpMigrationRepo
import com.server.auditor.ssh.client.app.repo.StorageStatus
import com.server.auditor.ssh.client.app.repo.SyncManager
import com.server.auditor.ssh.client.app.repo.NewCryptoCodeTimerRepo
import com.server.auditor.ssh.client.app.repo.UpdatedAtSynchronizer
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.exception.SessionException
import com.server.auditor.ssh.client.repositories.ClearRemoteHistoryRepo
import com.server.auditor.ssh.client.repositories.FullSyncRunner
import com.server.auditor.ssh.client.repositories.HistorySyncStarter
import com.server.auditor.ssh.client.sync.encryption.BillingProvider
import com.server.auditor.ssh.client.sync.encryption.ExportManager
import com.server.auditor.ssh.client.sync.encryption.SessionManager2
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import com.server.auditor.ssh.client.utils.exhaustive
import com.server.auditor.ssh.client.utils.formatAsMmSs
import javax.crypto.SecretKey
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The class is its own timer callback: every throttled branch that starts the countdown passes
 * `this` to timerRepo.startTimer, so onTick and onFinished below handle that countdown.
 */
class NewCryptoMigrationInteractor(
    private val callback: MigrationCallback,
    private val srpSessionRepo: SrpClientSession,
    private val srpSaltApiRepo: AccountSettings,
    private val currentApiKeyRepo: ApiKeyStore,
    private val changePasswordModelProvider: SyncManager,
    private val changeUpdatedAtRepo: UpdatedAtSynchronizer,
    private val securityTokenApiRepo: BillingProvider,
    private val cryptoRegenerateApiRepo: SessionManager2,
    private val devicePasswordRecoveryApiRepo: ExportManager,
    private val migrateToNewCryptoWithPasswordRepo: SrpMigrationRepo,
    private val invalidateSyncDBRepo: InvalidateSyncDBRepo,
    private val syncServiceWatchRepository: FullSyncRunner,
    private val clearRemoteHistoryRepo: ClearRemoteHistoryRepo,
    private val initiateHistorySyncRepo: HistorySyncStarter,
    private val timerRepo: NewCryptoCodeTimerRepo,
    private val inAppNotificationsCacheRepository: KeyValueGsonStore,
    private val encryptionHelper: EncryptionHelper,
    private val exceptionLogger: ErrorReporter,
    private val teamInfoRepo: StorageStatus
) : NewCryptoCodeTimerRepo.TimerCallback {
    /**
     * Receives every UI outcome. Failure paths usually call hideLoading or hideProgressDialog
     * first and then finishMigration or showPasswordError, so implementations get both calls in
     * that order.
     */
    interface MigrationCallback {
        fun onMigrationStarted()

        fun showThrottledMessage(message: String)

        fun showPasswordPrompt()

        fun showSyncStarted()

        fun showMigrationComplete()

        fun onNewCryptoDetected()

        fun finishMigration()

        fun showErrorMessage(message: String)
        fun showLockedMessage()
        fun showProgressDialog()

        fun hideProgressDialog()
        fun showCryptoError()
        fun showPasswordError()
        fun showUnknownError()
        fun showServerError(message: String)
        fun hideLoading()
    }

    /**
     * Account salt captured in handleCryptoRegenerateResultSuccess just before the new salt
     * overwrites it. restoreSaltsAndKeys writes it back and then sets it to null.
     */
    private var saltBase64: String? = null
    private var hmacSaltBase64: String? = null
    /**
     * The key-storage AES key and HMAC key are captured together with the two salts.
     * restoreSaltsAndKeys acts only when all four fields and the stored API key are non-null;
     * otherwise it returns and changes nothing.
     */
    private var encryptionKey: SecretKey? = null
    private var hmacKey: SecretKey? = null

    // Cached in-app notifications of this user are dropped after the migration
    var currentUserId: Int = 0

    /**
     * Cancels any running throttle countdown first, so an old timer stops pushing messages over
     * the new attempt. Only a Success result moves on. Cancelled, Failure and UnknownError end the
     * flow, while ServerError and WrongPassword only show a message and leave the screen open.
     */
    suspend fun startNewPasswordMigration(username: String, password: ByteArray, scope: CoroutineScope) {
        timerRepo.cancel()
        callback.showPasswordPrompt()

        when (val result = cryptoRegenerateApiRepo.regenerateCrypto()) {
            is SessionManager2.RegenerateResult.Success ->
                handleCryptoRegenerateResultSuccess(result, username, password, scope)

            SessionManager2.RegenerateResult.Cancelled -> callback.finishMigration()
            is SessionManager2.RegenerateResult.Failure -> callback.finishMigration()
            is SessionManager2.RegenerateResult.ServerError -> callback.showServerError(result.message)
            SessionManager2.RegenerateResult.WrongPassword -> callback.showPasswordError()
            SessionManager2.RegenerateResult.UnknownError -> callback.finishMigration()
        }.exhaustive
    }

    /**
     * Second phase of the migration. It is also entered from the recovery Success branch with the
     * same password bytes. It starts by cancelling the timer and showing progress; any salt result
     * other than Success goes to handleSaltResult and the method stops there.
     */
    suspend fun startEnterPasswordMigration(password: ByteArray, scope: CoroutineScope) {
        timerRepo.cancel()
        callback.showProgressDialog()

        val result = srpSaltApiRepo.getSrpSalt()

        if (result !is AccountSettings.SrpSaltResult.Success) {
            handleSaltResult(result)
            return
        }

        handleEnterPasswordSaltSuccess(result, password, scope)
    }

    /**
     * The salt and username returned by the server configure the SRP session, and a false result
     * is turned into a coded error from the session's last error fields.
     */
    private suspend fun handleEnterPasswordSaltSuccess(
        result: AccountSettings.SrpSaltResult.Success,
        password: ByteArray,
        scope: CoroutineScope
    ) {
        val salt = result.salt
        val user = result.username
        val success = srpSessionRepo.configure(user, password, salt)
        if (!success) {
            reportMigrationError(srpSessionRepo.lastErrorCode, srpSessionRepo.lastErrorMessage)
        } else {
            handleEnterPasswordInitSessionSuccess(password, salt, scope)
        }
        // dispose runs after either branch. The whole downstream chain is awaited inside
        // handleEnterPasswordInitSessionSuccess, so the session stays configured until the token
        // request, the migration request and the final sync have returned.
        srpSessionRepo.dispose()
    }

    /**
     * Throttled here only closes progress and shows the password error; unlike the later throttled
     * branches, no countdown is started. Every other outcome hides loading, finishes the migration
     * and logs a payload that matches the failure kind.
     */
    private fun handleSaltResult(result: AccountSettings.SrpSaltResult) {
        when (result) {
            is AccountSettings.SrpSaltResult.Failure -> {
                callback.hideLoading()
                callback.finishMigration()
                ErrorReporter.logException(MessageException(result.message))
            }

            is AccountSettings.SrpSaltResult.ThrowableFailure -> {
                callback.hideLoading()
                callback.finishMigration()
                ErrorReporter.logException(ThrowableException(result.throwable))
            }

            is AccountSettings.SrpSaltResult.Throttled -> {
                callback.hideProgressDialog()
                callback.showPasswordError()
                ErrorReporter.logException(ThrottledException())
            }

            else -> {
                callback.hideLoading()
                callback.finishMigration()
                ErrorReporter.logException(UnknownException())
            }
        }
    }

    /**
     * The code and message are combined into one log text; for example, code 3 with message "bad"
     * is logged as "code: 3; message: bad".
     */
    private fun reportMigrationError(code: Int, message: String) {
        callback.hideLoading()
        callback.finishMigration()
        ErrorReporter.logException(CodedException(code, message))
    }

    /**
     * The verifier must be generated while the session is still configured, so it comes before the
     * network call. authenticate receives the value from CharBytesConverter.decodeHexAndGetSHA256,
     * not the raw password bytes.
     */
    private suspend fun handleEnterPasswordInitSessionSuccess(
        encodedPassword: ByteArray,
        salt: ByteArray,
        scope: CoroutineScope
    ) {
        val credentialsVerifier = srpSessionRepo.generateVerifier()
        val hashedPasswordBytes = CharBytesConverter.decodeHexAndGetSHA256(encodedPassword)
        when (val result = securityTokenApiRepo.authenticate(hashedPasswordBytes)) {
            is BillingProvider.SrpResult.SecurityToken -> handleEnterPasswordSecurityTokenSuccess(
                result.token,
                credentialsVerifier,
                salt, scope
            )

            is BillingProvider.SrpResult.SessionError -> handleSrpSessionError(result)
            is BillingProvider.SrpResult.Throttled -> handleSecurityTokenThrottled(result.seconds, scope)
            is BillingProvider.SrpResult.SessionFailure -> handleSrpSessionFailure(result)
            is BillingProvider.SrpResult.InvalidCredentials -> handleSrpInvalidCredentials()
            is BillingProvider.SrpResult.TokenMissing -> handleSecurityTokenMissing()
            is BillingProvider.SrpResult.TokenInvalid -> handleSecurityTokenInvalid()
            is BillingProvider.SrpResult.UnknownError -> handleSrpUnknownError()
        }.exhaustive
    }

    /**
     * Hides loading, then ends the migration, like the session error handlers below.
     */
    private fun handleSecurityTokenInvalid() {
        callback.hideLoading()
        callback.finishMigration()
        ErrorReporter.logException(SecurityTokenInvalidException())
    }

    /**
     * Ends the migration without a hideLoading call before it.
     */
    private fun handleSecurityTokenMissing() {
        callback.finishMigration()
        ErrorReporter.logException(SecurityTokenMissingException())
    }

    /**
     * Handled like a wrong password: progress closes and the prompt stays open for another try.
     */
    private fun handleSrpInvalidCredentials() {
        callback.hideProgressDialog()
        callback.showPasswordError()
        ErrorReporter.logException(SecurityTokenTimeoutException())
    }

    /**
     * Shows the locked message before ending the migration.
     */
    private fun handleSrpUnknownError() {
        callback.showLockedMessage()
        callback.finishMigration()
        ErrorReporter.logException(AuthenticationException())
    }

    private fun handleSrpSessionFailure(result: BillingProvider.SrpResult.SessionFailure) {
        callback.hideLoading()
        callback.finishMigration()
        // localizedMessage can be null, and in that case an empty string is logged.
        ErrorReporter.logException(SrpFailureException(result.throwable.localizedMessage ?: ""))
    }

    private fun handleSrpSessionError(result: BillingProvider.SrpResult.SessionError) {
        callback.hideLoading()
        callback.finishMigration()
        ErrorReporter.logException(SrpFailureException(result.message))
    }

    private suspend fun handleEnterPasswordSecurityTokenSuccess(
        token: String,
        verifier: String,
        salt: ByteArray,
        scope: CoroutineScope
    ) {
        // Base64.DEFAULT does not set NO_WRAP, so the encoded salt sent in the request carries
        // line terminators, including a trailing newline.
        val base64Salt = Base64.encodeToString(salt, Base64.DEFAULT)
        val requestData = SrpMigrationOldPasswordRequest(
            token, verifier, base64Salt
        )
        // Only Success runs the post-migration sequence; every other result is classified in
        // handleChangePasswordResult.
        val result = migrateToNewCryptoWithPasswordRepo.migrateToNewCrypto(requestData)
        if (result is SrpMigrationRepo.SrpMigrationResult.Success) {
            postMigrationSequence()
        } else {
            handleChangePasswordResult(result, scope)
        }
    }

    /**
     * A Failed result whose reason has a non-null securityToken ends the flow at once. A Failed
     * result with a null token skips the other checks and reaches the final else, which also
     * finishes the migration but logs GenericMigrationException.
     */
    private fun handleChangePasswordResult(result: SrpMigrationRepo.SrpMigrationResult, scope: CoroutineScope) {
        if (result is SrpMigrationRepo.SrpMigrationResult.Failed) {
            if (result.reason.securityToken != null) {
                callback.hideLoading()
                callback.finishMigration()
                ErrorReporter.logException(SyncFailedException())
                return
            }
        }
        // NewCryptoDetected leaves finishing to the callback's onNewCryptoDetected and does not
        // hide loading here.
        if (result is SrpMigrationRepo.SrpMigrationResult.NewCryptoDetected) {
            callback.onNewCryptoDetected()
            ErrorReporter.logException(PasswordChangedException())
        } else if (result is SrpMigrationRepo.SrpMigrationResult.PasswordRejected) {
            callback.hideProgressDialog()
            callback.showPasswordError()
            ErrorReporter.logException(PasswordRejectedException())
        } else if (result is SrpMigrationRepo.SrpMigrationResult.Throttled) {
            val message = formatThrottledMessage(result.seconds)
            timerRepo.cancel()
            // The timer gets an absolute end time in epoch seconds. For example, if now is 1000 s
            // and the reply says 90 s, the countdown ends at 1090.
            timerRepo.startTimer(scope, (System.currentTimeMillis() / 1000) + result.seconds, this)
            callback.showErrorMessage(message)
            // The same formatted text goes to both message callbacks, matching onTick, which
            // repeats this pair on each tick.
            callback.showThrottledMessage(message)
            ErrorReporter.logException(SyncErrorException())
        } else {
            callback.hideLoading()
            callback.finishMigration()
            ErrorReporter.logException(GenericMigrationException())
        }
    }

    /**
     * Same countdown setup as the migration-throttled branch; only the logged payload differs.
     */
    private fun handleSecurityTokenThrottled(seconds: Int, scope: CoroutineScope) {
        val nowSeconds = System.currentTimeMillis() / 1000
        val throttledMessage = formatThrottledMessage(seconds)
        timerRepo.cancel()
        timerRepo.startTimer(scope, nowSeconds + seconds, this)
        callback.showErrorMessage(throttledMessage)
        callback.showThrottledMessage(throttledMessage)
        ErrorReporter.logException(SecurityTokenLockedException())
    }

    /**
     * Reads the string resource through the global application context, so the application must be
     * initialized. onTick calls it on every tick.
     */
    private fun formatThrottledMessage(seconds: Int): String {
        return TermiusApplication
            .getTermiusAppContext()
            .resources
            .getString(
                R.string.new_crypto_migration_security_token_throttled_mm_ss,
                seconds.formatAsMmSs()
            )
    }

    /**
     * Runs strictly in order, each step awaited: prune this user's cached notifications,
     * invalidate the sync database using the storage-synced flag, clear remote history, then run
     * the full sync.
     */
    private suspend fun postMigrationSequence() {
        updateTerminalObjectsForDevice()
        val isStorageSynced = teamInfoRepo.isStorageSynced()
        invalidateSyncDBRepo.invalidateSyncDB(isStorageSynced)
        clearRemoteHistoryRepo.clearRemoteHistory()
        startFinalSync()
    }

    /**
     * Only a Success load is rewritten; any other result leaves the cache untouched. Example:
     * cached items with userIds 5, 7, 5 and currentUserId 5 are saved back as just the item for 7,
     * with the original metadata.
     */
    private fun updateTerminalObjectsForDevice() {
        val inAppNotificationsResult = inAppNotificationsCacheRepository.load()
        if (inAppNotificationsResult is KeyValueGsonStore.Result.Success) {
            val metadata = inAppNotificationsResult.value.meta
            val inAppNotifications = inAppNotificationsResult.value.items.filterNot { notification ->
                notification.userId == currentUserId
            }

            inAppNotificationsCacheRepository.save(HostStore.ItemsCache(metadata, inAppNotifications))
        }
    }

    /**
     * All-or-nothing: one missing value returns early and leaves every snapshot field as it was.
     * When the restore runs, the salts go back onto the API key and are persisted, and both keys
     * return to key storage before the snapshot is cleared.
     */
    private fun restoreSaltsAndKeys() {
        val userCredentials = currentApiKeyRepo.apiKey ?: return
        val saltBase64 = saltBase64 ?: return
        val hmacSaltBase64 = hmacSaltBase64 ?: return
        val encryptionKey = encryptionKey ?: return
        val hmacKey = hmacKey ?: return

        userCredentials.base64Salt = saltBase64
        userCredentials.setBase64HmacSalt(hmacSaltBase64)
        currentApiKeyRepo.setApiKey(userCredentials)
        encryptionHelper.termiusKeyStorage.withPasswordKey(encryptionKey)
        encryptionHelper.termiusKeyStorage.withHmacKey(hmacKey)
        this.saltBase64 = null
        this.hmacSaltBase64 = null
        this.encryptionKey = null
        this.hmacKey = null
    }

    /**
     * Only Success starts history sync and reports that sync began. Timeout is shown as a password
     * error, and Failure, NotStarted and Cancelled log a SessionException and end the migration.
     */
    private suspend fun startFinalSync() {
        when (syncServiceWatchRepository.runFullSync()) {
            is FullSyncRunner.SyncResult.Success -> {
                initiateHistorySyncRepo.startHistorySync()
                callback.showSyncStarted()
            }

            is FullSyncRunner.SyncResult.Timeout -> {
                callback.hideProgressDialog()
                callback.showPasswordError()
            }

            is FullSyncRunner.SyncResult.Failure,
            is FullSyncRunner.SyncResult.NotStarted,
            is FullSyncRunner.SyncResult.Cancelled -> {
                ErrorReporter.logException(SessionException())
                callback.hideLoading()
                callback.finishMigration()
            }
        }
    }

    /**
     * Passes the seconds value reported by the timer to the same formatter that the throttled
     * branches use.
     */
    override fun onTick(seconds: Int) {
        val throttledMessage = formatThrottledMessage(seconds)
        callback.showErrorMessage(throttledMessage)
        callback.showThrottledMessage(throttledMessage)
    }

    /**
     * Called when the countdown ends, so the UI can offer the migration again.
     */
    override fun onFinished() {
        callback.onMigrationStarted()
        callback.showMigrationComplete()
    }

    /**
     * Concatenates ten model categories in a fixed order, from hosts to SSH keys, into one untyped
     * list for the recovery request. An empty category adds nothing.
     */
    private fun buildSyncObjectList(): List<Any> {
        val objects = ArrayList<Any>()
        objects.addAll(changePasswordModelProvider.getHostModels())
        objects.addAll(changePasswordModelProvider.getGroupModels())
        objects.addAll(changePasswordModelProvider.getIdentityModels())
        objects.addAll(changePasswordModelProvider.getTagModels())
        objects.addAll(changePasswordModelProvider.getKnownHostModels())
        objects.addAll(changePasswordModelProvider.getSnippetModels())
        objects.addAll(changePasswordModelProvider.getProxyModels())
        objects.addAll(changePasswordModelProvider.getRuleModels())
        objects.addAll(changePasswordModelProvider.getPortKnockingModels())
        objects.addAll(changePasswordModelProvider.getSshKeyModels())
        return objects
    }

    /**
     * The old salts and keys are snapshotted before the new salts are written. The credentials
     * object changes only in memory here; it is persisted by setApiKey in the next step. A missing
     * API key ends the flow before anything is captured.
     */
    private suspend fun handleCryptoRegenerateResultSuccess(
        result: SessionManager2.RegenerateResult.Success,
        username: String,
        bytes: ByteArray,
        scope: CoroutineScope
    ) {
        val userCredentials = currentApiKeyRepo.apiKey
        if (userCredentials == null) {
            callback.finishMigration()
            return
        } else {
            saltBase64 = userCredentials.base64Salt
            hmacSaltBase64 = userCredentials.base64HMacSalt
            encryptionKey = encryptionHelper.termiusKeyStorage.aesKey
            hmacKey = encryptionHelper.termiusKeyStorage.hmacKey
            userCredentials.base64Salt = result.base64Salt
            userCredentials.setBase64HmacSalt(result.base64HmacSalt)
        }

        // Turns the callback-based key load into a suspension; the success callback resumes with
        // Done and the failure callback resumes with Failed carrying its message. If the coroutine
        // is cancelled while it waits, a CancellationException is thrown here.
        val migrationState = suspendCancellableCoroutine<MigrationState> { continuation ->
            encryptionHelper.loadEncryptionKey(
                userCredentials, bytes,
                { continuation.resume(MigrationState.Done) },
                { message -> continuation.resume(MigrationState.Failed(message)) }
            )
        }

        when (migrationState) {
            is MigrationState.Done -> {
                handleReGenerateEncryptionResultSuccess(username, bytes, result, userCredentials, scope)
            }

            is MigrationState.Failed -> {
                // Only finishMigration is called; the failure message is not forwarded to the UI.
                callback.finishMigration()
            }
        }
    }

    /**
     * The credentials with the new salts are persisted first. The request then carries the
     * username, the hashed password, the encrypted private key (an empty string when there is no
     * key set), every sync object and the new salts.
     */
    private suspend fun handleReGenerateEncryptionResultSuccess(
        username: String,
        encodedPassword: ByteArray,
        result: SessionManager2.RegenerateResult.Success,
        userCredentials: ApiKey,
        scope: CoroutineScope
    ) {
        currentApiKeyRepo.setApiKey(userCredentials)
        val password = CharBytesConverter.decodeHexAndGetSHA256(encodedPassword)
        val encryptedPersonalKeySet = encryptionHelper.termiusKeyStorage.personalKeySet
        val encryptedPersonalKeySetRequest = EncryptedPersonalKeySetRequest(encryptedPersonalKeySet?.encryptedPrivateKey ?: "")
        val sync = buildSyncObjectList()
        val devicePasswordRecoveryRequest = DevicePasswordRecoveryRequest(
            username, password, encryptedPersonalKeySetRequest, sync, result.base64Salt, result.base64HmacSalt
        )
        val status = devicePasswordRecoveryApiRepo.recoverDevicePassword(devicePasswordRecoveryRequest)
        when (status) {
            is ExportManager.RecoveryResult.Success -> {
                // The returned model keeps the local username and has its personalKeySet cleared
                // before it replaces the stored API key. Its terminal objects are stored, and then
                // the enter-password phase runs with the same password bytes.
                status.model.username = userCredentials.username
                status.model.personalKeySet = null
                currentApiKeyRepo.setApiKey(status.model)
                saveTerminalObjects(status.model.terminalObjects)
                startEnterPasswordMigration(encodedPassword, scope)
            }

            is ExportManager.RecoveryResult.Finished -> {
                // Every non-success branch from here on first calls restoreSaltsAndKeys, which
                // puts the pre-migration salts and keys back before the UI is told the outcome.
                restoreSaltsAndKeys()
                callback.finishMigration()
            }

            is ExportManager.RecoveryResult.Throttled -> {
                restoreSaltsAndKeys()
                timerRepo.cancel()
                val nowSeconds = System.currentTimeMillis() / 1000
                // Same absolute-end countdown as the other throttled branches, started after the
                // keys are restored.
                timerRepo.startTimer(scope, nowSeconds + status.seconds, this)
                val throttledMessage = formatThrottledMessage(status.seconds)
                callback.showErrorMessage(throttledMessage)
                callback.showThrottledMessage(throttledMessage)
            }

            is ExportManager.RecoveryResult.ServerError -> {
                restoreSaltsAndKeys()
                callback.showServerError(status.message)
            }

            ExportManager.RecoveryResult.Cancelled -> {
                restoreSaltsAndKeys()
                callback.finishMigration()
            }

            ExportManager.RecoveryResult.WrongPassword -> {
                restoreSaltsAndKeys()
                callback.showPasswordError()
            }

            is ExportManager.RecoveryResult.BadRequest -> {
                restoreSaltsAndKeys()
                callback.showServerError(status.message)
            }

            is ExportManager.RecoveryResult.CryptoError -> {
                restoreSaltsAndKeys()
                callback.showCryptoError()
            }

            is ExportManager.RecoveryResult.UnknownError -> {
                restoreSaltsAndKeys()
                callback.showUnknownError()
            }
        }.exhaustive
    }

    /**
     * A null model stores nothing.
     */
    private suspend fun saveTerminalObjects(model: BulkModelFullData?) {
        if (model != null) {
            changeUpdatedAtRepo.storeUpdatedAt(model)
        }
    }

    /**
     * The result of the bridged key load. Done carries no data, and Failed keeps the message
     * reported by the failure callback.
     */
    sealed class MigrationState {
        object Done : MigrationState()
        data class Failed(val message: String) : MigrationState()
    }

    companion object {
    }

    /**
     * These exceptions are only built as payloads for ErrorReporter.logException and are never
     * thrown in this class. ThrowableException logs an empty message when the throwable or its
     * localized message is null.
     */
    open class MigrationBaseException(message: String = "") : RuntimeException(message)
    open class MigrationException(message: String = "") : MigrationBaseException(message)
    class MessageException(message: String) : MigrationBaseException(message)
    class ThrottledException : MigrationBaseException()
    class ThrowableException(throwable: Throwable?) : MigrationBaseException(throwable?.localizedMessage ?: "")
    class UnknownException : MigrationBaseException()
    class CodedException(code: Int, message: String) : MigrationBaseException("code: $code; message: $message")
    class SrpFailureException(message: String) : MigrationException(message)
    class AuthenticationException : MigrationException()
    open class SyncFailedException : MigrationBaseException()
    class SecurityTokenTimeoutException : MigrationException()
    class SecurityTokenLockedException : MigrationException()
    class SecurityTokenMissingException : MigrationException()
    class SecurityTokenInvalidException : MigrationException()
    open class GenericMigrationException : MigrationBaseException()
    open class SyncErrorException : MigrationBaseException()
    open class PasswordChangedException : MigrationBaseException()
    open class PasswordRejectedException : MigrationBaseException()
}
