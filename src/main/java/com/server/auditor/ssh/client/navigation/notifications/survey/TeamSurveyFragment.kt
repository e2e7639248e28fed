/*
 * The fragment is a passive view: it builds its presenter from the navigation arguments, passes
 * every tap, text change and back press to that presenter, and redraws only what the presenter
 * asks for through the ReviewView callbacks. Back presses go through a dispatcher callback that is
 * registered in onCreate and removed in onDestroy. When the presenter is done, the fragment
 * finishes the whole host activity rather than only leaving this screen.
 */
package com.server.auditor.ssh.client.navigation.notifications.survey

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.presenters.survey.TeamSurveyPresenter
import com.server.auditor.ssh.client.review.ReviewView
import com.server.auditor.ssh.client.utils.MarketLinkHelper
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * A survey of the notifications list: the rating picked there (one of five emojis, worst first),
 * which may be changed, a comment, and the answer sent as feedback, as a review (a store review is
 * offered when the rating is good and one is due), or as done.
 */
class TeamSurveyFragment : MvpAppCompatFragment(R.layout.team_survey_fragment_layout), ReviewView {

    private val args by navArgs<TeamSurveyFragmentArgs>()

    /**
     * The factory reads the navigation arguments, so the presenter starts from the notification
     * id, the emoji position picked in the list and the survey message.
     */
    private val presenter by moxyPresenter {
        TeamSurveyPresenter(args.notificationId, args.selectedEmojiPosition, args.surveyMessage)
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner keeps the callback active only while the
        // fragment is started; while it is active, back never pops the screen by itself, and the
        // presenter decides what happens.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackRequested()
        }
    }

    override fun onDestroy() {
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun initViews() {
        // The array index is the rating sent to the presenter: the worst view sends 0, the neutral
        // one 2 and the happy one 4, and the !! fails at once if the layout lacks an id.
        EMOJI_VIEWS.forEachIndexed { rating, emoji ->
            requireView().findViewById<View>(emoji)!!.setOnClickListener { presenter.onEmojiClick(rating) }
        }
        // Each edit sends the field's whole current text, and a null Editable becomes an empty
        // comment.
        requireView().findViewById<EditText>(ViewIds.text_feedback_input_field)!!
            .doAfterTextChanged { presenter.setComment(it?.toString() ?: "") }
        requireView().findViewById<View>(ViewIds.leave_feedback_button)!!
            .setOnClickListener { presenter.onLeaveFeedbackPressed() }
        requireView().findViewById<View>(ViewIds.rate_and_review_button)!!
            .setOnClickListener { presenter.onLeaveReviewPressed() }
        requireView().findViewById<View>(ViewIds.submit_feedback)!!
            .setOnClickListener { presenter.onDonePressed() }
    }

    override fun updateDescriptionText(text: String) {
        requireView().findViewById<TextView>(ViewIds.survey_description)!!.text = text
    }

    override fun showSingleEmojiSelected(emojiIndex: Int) {
        // Only the selector whose index equals emojiIndex stays visible: 3 leaves just the good
        // selector shown, and an index outside 0..4 hides all five.
        EMOJI_SELECTORS.forEachIndexed { rating, selector ->
            requireView().findViewById<View>(selector)!!.isVisible = rating == emojiIndex
        }
    }

    // The store review is offered (Shown), left out (Hidden), or not due now (Disabled).
    override fun updateTextFeedbackVisibility(visibility: ReviewView.ReviewState) {
        val review = requireView().findViewById<View>(ViewIds.rate_and_review_button)!!
        // Every state except Hidden keeps the button on screen, and only Shown enables it, so
        // Disabled leaves a visible button that ignores taps.
        review.isVisible = visibility !is ReviewView.ReviewState.HiddenState
        review.isEnabled = visibility is ReviewView.ReviewState.ShownState
    }

    override fun requestOpenLeaveReview() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MarketLinkHelper.getMarketUrl(requireContext()))))
        } catch (e: ActivityNotFoundException) {
            timber.log.Timber.e(e)
        }
    }

    override fun navigateDone() {
        // launchWhenStarted waits until the fragment is at least started, so a call that arrives
        // while it is stopped finishes the activity once the fragment is back in the foreground.
        lifecycleScope.launchWhenStarted { requireActivity().finish() }
    }

    companion object {
        /**
         * Both arrays run in the same order, worst to happy, and initViews and
         * showSingleEmojiSelected use their indices as ratings, so the two arrays must stay
         * aligned.
         */
        private val EMOJI_VIEWS = intArrayOf(
            ViewIds.emoji_worst_view, ViewIds.emoji_bad_view, ViewIds.emoji_neutral_view,
            ViewIds.emoji_good_view, ViewIds.emoji_happy_view
        )
        private val EMOJI_SELECTORS = intArrayOf(
            ViewIds.emoji_worst_selector, ViewIds.emoji_bad_selector, ViewIds.emoji_neutral_selector,
            ViewIds.emoji_good_selector, ViewIds.emoji_happy_selector
        )
    }
}
