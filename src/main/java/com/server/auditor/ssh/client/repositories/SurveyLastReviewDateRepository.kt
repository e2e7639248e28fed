/*
 * Reads and writes a review date stored as a Long in shared preferences, moving each access onto
 * the IO dispatcher.
 */
package com.server.auditor.ssh.client.repositories

import androidx.core.content.edit
import com.server.auditor.ssh.client.app.AppSharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SurveyLastReviewDateRepository(
    private val insensitiveKeyValueRepository: AppSharedPreferences,
    private val ioDispatcher: CoroutineDispatcher
) {
    companion object {
        private const val SURVEY_RECENT_STORE_REVIEW_DATE = "survey_recent_store_review_date"
    }

    suspend fun readLastReviewDate(): Long {
        return withContext(ioDispatcher) {
            // Returns 0 when nothing has been stored under the key.
            return@withContext insensitiveKeyValueRepository.getLong(
                SURVEY_RECENT_STORE_REVIEW_DATE,
                0
            )
        }
    }

    /**
     * Calling with no argument writes 0, the same value a read returns when the key is absent.
     */
    suspend fun updateLastReviewDate(lastReviewDate: Long = 0) {
        withContext(ioDispatcher) {
            // The androidx edit extension applies rather than commits by default, so the disk
            // write finishes asynchronously.
            insensitiveKeyValueRepository.edit {
                putLong(SURVEY_RECENT_STORE_REVIEW_DATE, lastReviewDate)
            }
        }
    }
}
