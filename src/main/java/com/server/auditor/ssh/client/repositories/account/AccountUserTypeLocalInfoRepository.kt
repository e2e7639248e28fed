/*
 * Reads the stored account user type from preferences on the injected dispatcher. The suspend read
 * and the blocking wrapper share one code path.
 */
package com.server.auditor.ssh.client.repositories.account

import com.server.auditor.ssh.client.app.AppSharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AccountUserTypeLocalInfoRepository(
    private val insensitiveKeyValueRepository: AppSharedPreferences,
    private val ioDispatcher: CoroutineDispatcher
) {

    suspend fun readAccountUserType() = withContext(ioDispatcher) {
        // A missing key and a null stored value both come back as an empty string.
        insensitiveKeyValueRepository.getString(KEY_ACCOUNT_USER_TYPE, "") ?: ""
    }

    /**
     * Blocks the calling thread until the dispatched read finishes.
     */
    fun readAccountUserTypeBlocking() = runBlocking {
        readAccountUserType()
    }

    companion object {
        private const val KEY_ACCOUNT_USER_TYPE = "key_account_user_type"
    }
}
