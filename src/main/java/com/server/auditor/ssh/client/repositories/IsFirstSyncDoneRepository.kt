/*
 * Reports whether a first sync has happened by checking, on the IO dispatcher, that a last-synced
 * time is stored in shared preferences. A blocking wrapper exposes the same check to callers
 * outside coroutines.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.AppSharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class IsFirstSyncDoneRepository(
    private val insensitiveKeyValueRepository: AppSharedPreferences,
    private val ioDispatcher: CoroutineDispatcher
) {
    companion object {
        private const val LAST_SYNCED_TIME_KEY_FOR_BULK_REQUEST =
            "Last Synced Time for bulk"
        private const val LAST_SYNCED_TIME_DEFAULT_VALUE = ""
    }

    suspend fun isFirstSyncDone(): Boolean {
        val isLastSyncTimeEmpty = withContext(ioDispatcher){
            insensitiveKeyValueRepository.getString(
                LAST_SYNCED_TIME_KEY_FOR_BULK_REQUEST,
                LAST_SYNCED_TIME_DEFAULT_VALUE
            ).isNullOrEmpty()
        }
        // Any non-empty stored string counts as done, while a null or empty value means no sync
        // yet.
        return !isLastSyncTimeEmpty
    }

    /**
     * Blocks the calling thread until the IO-dispatcher read returns.
     */
    fun isFirstSyncDoneRunBlocking() = runBlocking { isFirstSyncDone() }
}
