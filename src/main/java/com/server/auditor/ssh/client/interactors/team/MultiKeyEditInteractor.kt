/*
 * Stores a multi-key's new username on the I/O dispatcher. Only when that update reports success
 * does it send an analytics event and start a full sync before telling the callback.
 */
package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.repositories.MultiKeyUsernameUpdater
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Saves the edits of a multi-key (its user name, where the key may be edited) and syncs them.
 */
class MultiKeyEditInteractor(
    private val multiKeyUsernameUpdater: MultiKeyUsernameUpdater,
    private val analyticsTracker: AnalyticsTracker,
    private val syncServiceHelper: SyncServiceHelper,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: MultiKeyEditCallback
) {

    interface MultiKeyEditCallback {
        fun onMultiKeySaved()
        fun onSaveFailed()
    }

    suspend fun saveMultiKeyChanges(multiKeyId: Long, username: String, editable: Boolean) {
        // A non-editable key has nothing to store, so it is reported as saved without any write,
        // event or sync.
        if (!editable) {
            callback.onMultiKeySaved()
            return
        }
        // Only the update runs on the I/O dispatcher; the callbacks and the sync start stay in the
        // caller's context.
        val updated = withContext(ioDispatcher) {
            multiKeyUsernameUpdater.updateUsername(multiKeyId, username)
        }
        // A failed update is neither tracked nor synced, and the screen gets onSaveFailed instead.
        if (updated) {
            analyticsTracker.sendIdentityChangedEvent(multiKeyId)
            syncServiceHelper.startFullSync()
            callback.onMultiKeySaved()
        } else {
            callback.onSaveFailed()
        }
    }
}
