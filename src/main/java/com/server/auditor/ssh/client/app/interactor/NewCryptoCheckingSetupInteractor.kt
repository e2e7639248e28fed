/*
 * Runs a chain of suspend steps that decides how a client's encrypted-data setup check ends, and
 * reports the outcome through Callback2. runSetupCheck starts it: a "v5" schema is reported at
 * once; otherwise the personal key set is fetched and verified, a full sync runs, and
 * startSyncOrLoadHistory checks the schema again before history is retrieved. After a successful
 * history load, stale devices are queried, and for team owners stale members too. Failure branches
 * log an exception through ErrorReporter before signalling an error. No state is shared between
 * steps other than the injected collaborators.
 */
package com.server.auditor.ssh.client.app.interactor

import com.valmenex.terminal.utils.logging.ErrorReporter
import com.server.auditor.ssh.client.app.repo.NewCryptoCheckingSetupRepo
import com.server.auditor.ssh.client.app.repo.NewCryptoCheckingSetupRepo.Result
import com.server.auditor.ssh.client.i.keycheck.KeyValidator
import com.server.auditor.ssh.client.exception.CertificateException
import com.server.auditor.ssh.client.exception.ConflictException
import com.server.auditor.ssh.client.exception.DecryptException
import com.server.auditor.ssh.client.exception.KeyException
import com.server.auditor.ssh.client.exception.QuotaException
import com.server.auditor.ssh.client.exception.ServerException
import com.server.auditor.ssh.client.repositories.FetchKeySetApiRepository
import com.server.auditor.ssh.client.repositories.FullSyncRunner
import com.server.auditor.ssh.client.repositories.HistorySyncRetriever
import com.server.auditor.ssh.client.sync.encryption.EncryptionSchemaProvider
import com.server.auditor.ssh.client.sync.team.TeamOwnerStorage
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import com.server.auditor.ssh.client.utils.exhaustive

class NewCryptoCheckingSetupInteractor(
        private val callback: Callback2,
        private val checkingSetupRepo: NewCryptoCheckingSetupRepo,
        private val isTeamOwnerRepo: TeamOwnerStorage,
        private val encryptionSchemaVersionRepository: EncryptionSchemaProvider,
        private val syncServiceWatcherRepository: FullSyncRunner,
        private val loadHistoryWatchRepository: HistorySyncRetriever,
        private val fetchKeySetApiRepository: FetchKeySetApiRepository,
        private val personalEncryptionKeySetStoreRepository: KeyValidator,
) {

    /**
     * Receives the result of the check; each branch that ends the chain calls one of these
     * methods.
     */
    interface Callback2 {
        fun onStaleDevicesFound(staleDevices: List<StaleDeviceObject>)
        fun onStaleObjectsFound(
                staleDevices: List<StaleDeviceObject>,
                staleMembers: List<StaleMemberObject>
        )

        fun onNewCryptoDetected()
        fun onSetupError()
        fun onSetupComplete()
        fun onUnknownError()
    }


    /**
     * Reached only for team owners, after a device list was returned, so the devices are held back
     * until the members query answers and are then reported together with the members.
     */
    private suspend fun checkingForTeamOwner(devices: List<StaleDeviceObject>) {
        // Each result kind of the shared repo Result type is matched; a DevicesList here gives no
        // callback.
        when (val membersResult = checkingSetupRepo.getNotUpdatedMembers()) {
            is Result.MembersList ->
                callback.onStaleObjectsFound(devices, membersResult.staleMemberItemWithMeta.objects)
            is Result.Error -> {
                ErrorReporter.logException(membersResult.exception)
                callback.onSetupError()
            }
            is Result.IdleResult -> {
                callback.onSetupComplete()
            }
            is Result.Failed -> {
                ErrorReporter.logException(DecryptException())
                callback.onUnknownError()
            }
            is Result.DevicesList -> Unit
        }
    }


    /**
     * The flag picks the reporting path: false reports devices alone, true also queries stale
     * members.
     */
    private suspend fun checkingOfDevices(isTeamOwner: Boolean) {
        when (val devicesResult = checkingSetupRepo.getNotUpdatedDevices()) {
            is Result.DevicesList ->
                devicesResult.staleDeviceItemWithMeta.objects.let {
                    // Non-owners get only the device list and no members query is made.
                    if (!isTeamOwner)
                        callback.onStaleDevicesFound(it)
                    else
                        checkingForTeamOwner(it)
                }

            is Result.Error -> {
                ErrorReporter.logException(devicesResult.exception)
                callback.onSetupError()
            }
            is Result.IdleResult -> {
                callback.onSetupComplete()
            }
            is Result.Failed -> {
                ErrorReporter.logException(ConflictException())
                callback.onUnknownError()
            }
            is Result.MembersList -> Unit
        }
    }

    private suspend fun startLoadingHistory() {

        // Only Success continues the chain; the other outcomes end it here.
        when (loadHistoryWatchRepository.retrieveAllHistory()) {
            is HistorySyncRetriever.SyncResult.Success ->
                checkingOfDevices(isTeamOwnerRepo.isTeamOwner())
            is HistorySyncRetriever.SyncResult.Cancelled ->
                callback.onSetupComplete()

            is HistorySyncRetriever.SyncResult.ServerError -> {
                ErrorReporter.logException(KeyException())
                callback.onSetupError()
            }
            is HistorySyncRetriever.SyncResult.Failed -> {
                ErrorReporter.logException(CertificateException())
                callback.onSetupError()
            }
        }
    }

    private suspend fun startFullSync() {
        // Success leads back into the schema check; the other four outcomes end the chain.
        when (syncServiceWatcherRepository.runFullSync()) {
            is FullSyncRunner.SyncResult.Success ->
                startSyncOrLoadHistory()
            is FullSyncRunner.SyncResult.Failure -> {
                ErrorReporter.logException(ServerException())
                callback.onSetupError()
            }
            is FullSyncRunner.SyncResult.Timeout ->
                callback.onSetupComplete()
            is FullSyncRunner.SyncResult.Cancelled -> {
                ErrorReporter.logException(ServerException())
                callback.onSetupError()
            }
            is FullSyncRunner.SyncResult.NotStarted -> {
                ErrorReporter.logException(ServerException())
                callback.onSetupError()
            }
        }
    }

    private suspend fun fetchPersonalKeySet() {
        when (val keySet = fetchKeySetApiRepository.fetchKeySet()) {
            is FetchKeySetApiRepository.FetchKeySetResult.Success -> {
                val encryptedPersonalKey = keySet.keySet.encryptedPersonalKey
                // The fetched encrypted personal key must pass verification before any sync
                // starts; a failed check reports a setup error without logging.
                if (personalEncryptionKeySetStoreRepository.verifyKey(encryptedPersonalKey)) {
                    startFullSync()
                } else {
                    callback.onSetupError()
                }
            }
            // A network error ends the check as complete rather than as an error, so an offline
            // client is not told setup failed.
            FetchKeySetApiRepository.FetchKeySetResult.NetworkError -> {
                callback.onSetupComplete()
            }
            // Failure reports a setup error and, unlike most error branches in this chain, logs
            // nothing.
            FetchKeySetApiRepository.FetchKeySetResult.Failure -> {
                callback.onSetupError()
            }
        }.exhaustive
    }

    private fun isEncryptionSchemaV5(): Boolean {
        // Exact string match: any schema value other than "v5" takes the older path.
        return encryptionSchemaVersionRepository.getEncryptionSchema() == "v5"
    }

    /**
     * Called after a successful full sync; the schema is read again here instead of reusing the
     * result from runSetupCheck.
     */
    private suspend fun startSyncOrLoadHistory() {
        if (isEncryptionSchemaV5()) {
            callback.onNewCryptoDetected()
        } else {
            startLoadingHistory()
        }
    }

    /**
     * Entry point: callers must call it from a coroutine since every step suspends.
     */
    suspend fun runSetupCheck() {
        // With schema "v5" already set, key fetching, sync and history loading are all skipped.
        if (isEncryptionSchemaV5()) {
            ErrorReporter.logException(QuotaException())
            callback.onNewCryptoDetected()
        } else {
            fetchPersonalKeySet()
        }
    }

}
