/*
 * Drives a survey screen through Moxy. Emoji taps set a rating, and each redraw hides, shows or
 * disables the text-feedback box depending on that rating and on whether a review is wanted. That
 * flag comes from the interactor, which gets this presenter as its callback and is started when
 * the view first attaches. Every way out (done, back, feedback or review) submits the survey id,
 * the rating plus one, an optional comment and a type tag, then tells the view to navigate away.
 */
package com.server.auditor.ssh.client.presenters.survey

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.repositories.AvoAnalyticsTracker2
import com.server.auditor.ssh.client.repositories.SurveyLastReviewDateRepository
import com.server.auditor.ssh.client.repositories.TimeProvider
import com.server.auditor.ssh.client.review.ReviewView
import com.server.auditor.ssh.client.survey.SurveyEvaluateNeedReviewInteractor
import com.server.auditor.ssh.client.survey.SurveyFeedbackHandler
import com.server.auditor.ssh.client.sync.team.TeamOwnerStorage
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class TeamSurveyPresenter(private val surveyId: Int, private var rating: Int, private val surveyMessage: String) : MvpPresenter<ReviewView>(), SurveyEvaluateNeedReviewInteractor.Callback {
    private val storage: AvoAnalyticsTracker2 = AvoAnalyticsTracker2(AnalyticsTracker.getInstance())
    private val surveySender: SurveyFeedbackHandler
    /**
     * Starts true, so the feedback box can show before the interactor reports; onReviewRequired
     * and onReviewNotRequired overwrite it.
     */
    private var reviewNeeded = true
    private val interactor: SurveyEvaluateNeedReviewInteractor

    private var comment = ""
    private fun renderRating(selectedRating: Int) {
        viewState.showSingleEmojiSelected(selectedRating)
        // Ratings at or below 2 hide the box; above 2 it is shown while a review is wanted and
        // disabled otherwise, e.g. rating 4 with reviewNeeded false gives DisabledState.
        val textFeedbackState: ReviewView.ReviewState = if (selectedRating <= 2) {
            ReviewView.ReviewState.HiddenState.INSTANCE
        } else if (selectedRating > 2 && reviewNeeded) {
            ReviewView.ReviewState.ShownState.INSTANCE
        } else {
            ReviewView.ReviewState.DisabledState.INSTANCE
        }
        viewState.updateTextFeedbackVisibility(textFeedbackState)
    }

    /**
     * Value sent with every submission: the stored rating plus one, e.g. a selected 3 is sent as
     * 4.
     */
    private fun computeNextRating(): Int {
        return rating + 1
    }

    override fun onReviewRequired() {
        // Redraws the current rating so the feedback box reflects the new flag.
        reviewNeeded = true
        presenterScope.launch {
            renderRating(rating)
        }
    }

    fun setComment(comment: String) {
        this.comment = comment
    }

    fun onDonePressed() {
        presenterScope.launch {
            // Sends no comment, even if one was typed, and tags the submission as dismissible.
            surveySender.submitSurveyFeedback(surveyId, computeNextRating(), null, "DISMISSIBLE_FEEDBACK")
            viewState.navigateDone()
        }
    }

    fun onEmojiClick(rating: Int) {
        // Stored first, so later submissions and callback redraws use this rating.
        this.rating = rating
        presenterScope.launch {
            renderRating(rating)
        }
    }

    fun onLeaveFeedbackPressed() {
        presenterScope.launch {
            // An empty comment is sent as null rather than as an empty string.
            val commentCopy = if (comment.isNotEmpty()) comment else null
            surveySender.submitSurveyFeedback(surveyId, computeNextRating(), commentCopy, "FEEDBACK")
            viewState.navigateDone()
        }
    }

    fun onLeaveReviewPressed() {
        presenterScope.launch {
            // The review date is saved before the submission and before the view is asked to open
            // the review screen.
            interactor.saveLastReviewDate()
            val commentCopy = if (comment.isNotEmpty()) comment else null
            surveySender.submitSurveyFeedback(surveyId, computeNextRating(), commentCopy, "REVIEW")
            viewState.requestOpenLeaveReview()
            viewState.navigateDone()
        }
    }

    override fun onReviewNotRequired() {
        reviewNeeded = false
        presenterScope.launch {
            renderRating(rating)
        }
    }

    /**
     * Builds the sender and the interactor from app-wide singletons, and registers this presenter
     * as the interactor's callback.
     */
    init {
        val syncServiceHelper = ServiceLocator.getInstance().syncServiceHelper
        surveySender = SurveyFeedbackHandler(syncServiceHelper, AppServices.keyValueGsonStore(), storage)
        val lastReviewDateRepository = SurveyLastReviewDateRepository(AppSettings.getInstance().insensitiveKeyValueRepository, Dispatchers.IO)
        val timeProvider = TimeProvider()
        val teamOwnerStorage = TeamOwnerStorage(AppSettings.getInstance().insensitiveKeyValueRepository)
        interactor = SurveyEvaluateNeedReviewInteractor(
                lastReviewDateRepository,
                timeProvider,
                teamOwnerStorage,
                this
        )
    }

    override fun onFirstViewAttach() {
        // The views are set up and the message is shown before the review evaluation starts.
        presenterScope.launch() {
            viewState.initViews()
            viewState.updateDescriptionText(surveyMessage)
            storage.reportAppClose()
            interactor.evaluateNeedReview()
        }
    }

    fun onBackRequested() {
        presenterScope.launch {
            // Same as Done: no comment, dismissible tag, then navigation.
            surveySender.submitSurveyFeedback(surveyId, computeNextRating(), null, "DISMISSIBLE_FEEDBACK")
            viewState.navigateDone()
        }
    }

    companion object {

    }
}
