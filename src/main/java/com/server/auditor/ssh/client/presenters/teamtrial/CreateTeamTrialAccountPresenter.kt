/*
 * Drives a team-trial account creation screen: it holds the typed email and password bytes, asks
 * HibpInteractor to score the password and to check it against breach data, and turns the
 * interactor's callbacks into view updates. After each change to the email, password or score, the
 * continue button is recomputed from isReadyToSubmit. A typical path is that the view reports the
 * email and password, the score arrives in onPasswordStrength, and onCreateAccountButtonClicked
 * shows the recaptcha. submitAccountCreation then hands the credentials to the loading screen and
 * wipes the shared password buffer.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.interactor.HibpInteractor
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialView
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.SharingOptions
import java.util.Locale
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialAccountPresenter(
    private var sharingType: String,
    private var teamId: Long,
    private val sharingGroupName: String,
    private val teamName: String,
    private val isInviteOnly: Boolean
): MvpPresenter<TeamTrialView>(), HibpInteractor.HibpCallback
{
    private val formState = SharingOptions()
    private val hibpChecker = HibpInteractor(this, AppServices.ioDispatcher)
    // Holds the latest strength score from onPasswordStrength, not a count of attempts, so
    // hasReachedAttemptLimit means the score is at least 3.
    private var attemptCount: Int = 0
    // The array passed to onAccountPasswordEntered is kept by reference, not copied, and is
    // zero-filled whenever it is replaced or cleared.
    private var encodedPassword : ByteArray = ByteArray(0)
    private var email: String = ""

    private fun isPasswordEmpty() = encodedPassword.isEmpty()

    private fun hasReachedAttemptLimit(): Boolean{
        return attemptCount >= 3
    }

    // Zero-fills the old bytes before swapping in an empty array. isPasswordEmpty then turns true,
    // so the recomputed continue button is always disabled.
    private fun clearPassword() {
        encodedPassword.fill(0)
        encodedPassword = ByteArray(0)
        viewState.updateContinueButtonVisibility(isReadyToSubmit())
    }

    private fun isReadyToSubmit(): Boolean{
        return !isEmailInvalid() && !isPasswordEmpty() && hasReachedAttemptLimit()
    }

    private fun isEmailInvalid(): Boolean {
        // True for an empty string or one made only of whitespace.
        return email.isEmpty() || email.isBlank()
    }


    override fun onHibpCheckStarted() {
        presenterScope.launch {
            viewState.showHibpCheckingProgress()
        }
    }

    override fun onHibpCheckFinished() {
        presenterScope.launch {
            viewState.hideHibpCheckingProgress()
        }
    }

    fun onEmailChanged(email: String) {
        this.email = email
        viewState.updateContinueButtonVisibility(isReadyToSubmit())
    }

    fun onAccountPasswordEntered(encodedPassword: ByteArray) {
        // Wipes the previous password before taking ownership of the new array.
        this.encodedPassword.fill(0)
        this.encodedPassword = encodedPassword
        presenterScope.launch {
            // The current email is the only extra input passed with the password for the strength
            // estimate.
            hibpChecker.estimateStrength(encodedPassword, listOf(email))
        }
    }

    fun resetPassword() {
        clearPassword()
        viewState.clearPasswordField()
    }


    fun submitAccountCreation() {
        // Builds the String with the platform default charset before clearPassword runs, because
        // clearing leaves an empty buffer behind.
        val password = String(encodedPassword)
        viewState.navigateToLoadingScreen(
            sharingType,
            teamId,
            sharingGroupName,
            teamName,
            password,
            email,
            isInviteOnly
        )
        // Clearing after navigation also disables the continue button, so a second submit carries
        // an empty password.
        clearPassword()
    }

    fun onCreateAccountButtonClicked() {
        presenterScope.launch {
            viewState.showRecaptcha()
        }
    }

    override fun onPasswordSuggestions(suggestion: List<String>) {
        // Interactor callbacks are launched in presenterScope, so view calls run in the
        // presenter's coroutine scope and are cancelled with it.
        presenterScope.launch(
            block = UpdateSuggestionsJob(suggestion, this@CreateTeamTrialAccountPresenter)
        )
    }


    override fun onPasswordWarning(warning: String) {
        presenterScope.launch(
            block = UpdateWarningJob(warning, this@CreateTeamTrialAccountPresenter)
        )
    }


    // Replaces any strength feedback with a generic error message and removes every HIBP control.
    override fun onHibpCheckError() {
        presenterScope.launch {
            val hibpPasswordWarning = TermiusApplication
                .getTermiusAppContext()
                .getString(R.string.hibp_checking_something_went_wrong)
            viewState.showPasswordWarning(hibpPasswordWarning)
            viewState.hideFirstSuggestion()
            viewState.hideSecondSuggestion()
            viewState.hideHibpCheckingProgress()
            viewState.hideHibpButton()
        }
    }

    fun onHibpCheckClick() {
        // The button is hidden and the progress is shown at once, before the breach check is
        // started.
        viewState.hideHibpButton()
        viewState.showHibpCheckingProgress()
        presenterScope.launch {
            val password = encodedPassword
            hibpChecker.checkBreach(password)
        }
    }

    fun onHibpCheckInfoClick() {
        viewState.openHibpInfoLink()
    }

    override fun onHibpCheckAvailable() {
        presenterScope.launch {
            viewState.showHibpCheckingSuggestion()
        }
    }

    override fun onHibpCheckCancelled() {
        presenterScope.launch {
            viewState.hideHibpButton()
        }
    }

    override fun onPasswordNotBreached() {
        presenterScope.launch {
            viewState.hideHowDoWeKnow()
        }
    }

    override fun onPasswordBreached() {
        presenterScope.launch {
            viewState.showHowDoWeKnow()
        }
    }


    fun onMatchRequiredScore() {
        presenterScope.launch {
            viewState.updateContinueButtonVisibility(isReadyToSubmit())
        }
    }

    fun onWeakScore() {
        presenterScope.launch {
            viewState.updateContinueButtonVisibility(isReadyToSubmit())
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            formState.sendCreateAccountOpened()
            viewState.initView()
        }
    }

    override fun onPasswordStrength(strength: Strength) {
        presenterScope.launch {
            // The score drives both the feedback branch below and isReadyToSubmit.
            attemptCount = strength.score
            viewState.setStrengthForPasswordBar(strength)
            viewState.hideHibpCheckingProgress()
            viewState.showHibpCheckingSuggestion()
            // At a score of 3 or more, all warnings and suggestions are hidden, because the
            // password already qualifies.
            if (attemptCount >= 3) {
                viewState.hidePasswordWarning()
                viewState.hideFirstSuggestion()
                viewState.hideSecondSuggestion()
                viewState.showHibpCheckingSuggestion()
                viewState.hideHowDoWeKnow()
            } else {
                // For a weak score, a non-empty password gets a warning and suggestions. An empty
                // one, reported with score 0 after clearing, hides every hint instead.
                if (strength.password.isNotEmpty()) {
                    viewState.hideHibpButton()
                    viewState.hideHibpCheckingProgress()
                    viewState.hideHowDoWeKnow()
                    val warning = strength.feedback.getWarning(Locale.ENGLISH)
                    viewState.updatePasswordWarning(warning)
                    val suggestions = strength.feedback.getSuggestions(Locale.ENGLISH)
                    viewState.updatePasswordSuggestions(suggestions)
                } else {
                    viewState.hidePasswordWarning()
                    viewState.hideFirstSuggestion()
                    viewState.hideSecondSuggestion()
                    viewState.hideHibpButton()
                    viewState.hideHibpCheckingProgress()
                    viewState.hideHowDoWeKnow()
                }
            }
            viewState.updateContinueButtonVisibility(isReadyToSubmit())
        }
    }

    override fun attachView(view: TeamTrialView) {
        super.attachView(view)
        presenterScope.launch {
            // Pushes the stored email back on every attach, so a recreated view shows the same
            // value.
            viewState.setEmail(email)
        }
    }

    companion object

}
