/*
 * Reads the team-owner flag, the stored last review date and the current time, and asks for a
 * review only for owners whose last review is more than ninety days old. Calling
 * saveLastReviewDate after a review stores the current time, so evaluateNeedReview then answers
 * not required for the next ninety days.
 */
package com.server.auditor.ssh.client.survey

import android.text.format.DateUtils
import com.server.auditor.ssh.client.repositories.SurveyLastReviewDateRepository
import com.server.auditor.ssh.client.repositories.TimeProvider
import com.server.auditor.ssh.client.sync.team.TeamOwnerStorage

/**
 * Decides whether the user should be asked for a review.
 */
class SurveyEvaluateNeedReviewInteractor(
    private val surveyLastReviewDateRepository: SurveyLastReviewDateRepository,
    private val systemCurrentMillisRepository: TimeProvider,
    private val checkIsTeamOwnerRepository: TeamOwnerStorage,
    private val callback: Callback
) {

    interface Callback {

        fun onReviewRequired()

        fun onReviewNotRequired()
    }

    suspend fun evaluateNeedReview() {

        val isTeamOwner : Boolean = checkIsTeamOwnerRepository.isTeamOwner()
        val lastReviewDate: Long = surveyLastReviewDateRepository.readLastReviewDate()
        // The age check is strict: with lastReviewDate 0 and now exactly NINETY_DAYS the review is
        // not required, and one millisecond later it is.
        val now = systemCurrentMillisRepository.now()

        // Ask team owners again once ninety days have passed since the last review.
        if (now - lastReviewDate > NINETY_DAYS && isTeamOwner) {
            callback.onReviewRequired()
        } else {
            callback.onReviewNotRequired()
        }
    }

    suspend fun saveLastReviewDate() {
        val now = systemCurrentMillisRepository.now()
        surveyLastReviewDateRepository.updateLastReviewDate(now)
    }

    companion object {
        /**
         * 90 days of milliseconds is 7,776,000,000, which is too big for an Int; multiplying by
         * the Long DAY_IN_MILLIS keeps the product a Long.
         */
        private const val NINETY_DAYS = 90 * DateUtils.DAY_IN_MILLIS
    }
}
