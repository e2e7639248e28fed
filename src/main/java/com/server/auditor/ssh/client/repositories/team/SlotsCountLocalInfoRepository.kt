/*
 * Reads the team slot count from shared preferences on the injected I/O dispatcher.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.AppSharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SlotsCountLocalInfoRepository(
    private val insensitiveKeyValueRepository: AppSharedPreferences,
    private val ioDispatcher: CoroutineDispatcher
) {
    companion object {
        private const val KEY_SLOTS_COUNT = "team_slots_count"
    }

    suspend fun readSlotsCount() = withContext(ioDispatcher) {
        // Falls back to 0 when nothing has been stored under this key yet.
        insensitiveKeyValueRepository.getInt(KEY_SLOTS_COUNT, 0)
    }
}
