/*
 * Keeps a single persistent flag recording that data was shared, stored under one boolean key in
 * the app preferences. Reads and writes run on the IO dispatcher, with blocking wrappers for
 * non-coroutine callers.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.AppSharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class WasDataSharedRepository(private val insensitiveKeyValueRepository: AppSharedPreferences,
                              private val ioDispatcher: CoroutineDispatcher) {

    companion object {
        private const val WAS_DATA_SHARED_KEY = "was_data_shared"
    }

    suspend fun markDataWasShared() {
        withContext(ioDispatcher) {
            // Skips the write when the flag is already true; the nested withContext uses the same
            // dispatcher.
            if (wasDataShared()) {
                return@withContext
            }
            val editor = insensitiveKeyValueRepository.edit()
            editor.putBoolean(WAS_DATA_SHARED_KEY, true)
            editor.apply()
        }
    }

    fun markDataWasSharedRunBlocking() {
        return runBlocking {
            markDataWasShared()
        }
    }

    suspend fun wasDataShared(): Boolean {
        return withContext(ioDispatcher) {
            // A missing key reads as false, so the flag starts unset until markDataWasShared runs.
            insensitiveKeyValueRepository.getBoolean(WAS_DATA_SHARED_KEY, false)
        }
    }

    /**
     * Blocks the caller until the preference read returns.
     */
    fun wasDataSharedRunBlocking(): Boolean {
        return runBlocking {
            wasDataShared()
        }
    }
}
