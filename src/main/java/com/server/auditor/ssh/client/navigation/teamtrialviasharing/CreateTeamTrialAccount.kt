/*
 * A sign-up screen for a team trial account, shown as a fragment that only renders what its
 * presenter tells it through the TeamTrialView methods. The presenter is built from the navigation
 * arguments and makes the decisions, and almost every view method queues its UI change with
 * launchWhenStarted, so the change waits until the fragment is at least STARTED. initView wires
 * the text fields and buttons. The continue button checks the e-mail and then hands off to the
 * presenter, which may call showRecaptcha, and a successful check calls submitAccountCreation. The
 * on-screen back icon and system back both call resetPassword; the back callback is registered in
 * onCreate and removed in onDestroy.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.button.MaterialButton
import com.nulabinc.zxcvbn.Strength
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialAccountPresenter
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.nio.CharBuffer

class CreateTeamTrialAccount: MvpAppCompatFragment(R.layout.create_team_trial_account), TeamTrialView {

    companion object {
        private val EMPTY_BUFFER = CharBuffer.allocate(0)
    }

    /**
     * Assigned in onCreate and read in onDestroy; lateinit throws if read before the assignment.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Resolved lazily from the fragment arguments on first use, which happens when the presenter
     * is first built.
     */
    private val args by navArgs<CreateTeamTrialAccountArgs>()

    /**
     * moxyPresenter creates the presenter once and keeps it for the Moxy lifecycle, so the five
     * navigation values are read only at that first creation.
     */
    internal val presenter by moxyPresenter {
        CreateTeamTrialAccountPresenter(
            args.sharingKey,
            args.sharingGroupId,
            args.groupNameKey,
            args.teamNameKey,
            args.isExistingGroupForHost
        )
    }

    override fun updatePasswordWarning(warning: String) {
        // The UpdatePasswordWarning object is itself the block that launchWhenStarted runs, and it
        // gets this fragment so it can reach the views.
        lifecycleScope.launchWhenStarted(UpdatePasswordWarning(warning, this@CreateTeamTrialAccount))
    }

    override fun hideHowDoWeKnow() {
        lifecycleScope.launchWhenStarted {
            // Every `!!` after findViewById throws a NullPointerException if the inflated layout
            // lacks that id.
            requireView().findViewById<AppCompatTextView>(ViewIds.tt_hibp_info)!!.isVisible = false
        }
    }

    override fun showHibpCheckingProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<LinearLayout>(ViewIds.tt_hibp_checking_progress)!!.isVisible = true
        }
    }

    override fun updateContinueButtonVisibility(isEnabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!.isEnabled = isEnabled
        }
    }

    override fun updatePasswordSuggestions(suggestions: List<String>) {
        lifecycleScope.launchWhenStarted(UpdatePasswordSuggestions(suggestions, this@CreateTeamTrialAccount))
    }

    override fun showHibpCheckingSuggestion() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.tt_check_password_hibp_events)!!.let {
                it.isVisible = true
                // setOnClickListener replaces any earlier listener, so showing this view
                // repeatedly never stacks click handlers.
                it.setOnClickListener { presenter.onHibpCheckClick() }
            }
        }
    }

    override fun clearPasswordField() {
        lifecycleScope.launchWhenStarted {
            // If initView has already attached PasswordTextWatcher, clearing the text fires it
            // like any other edit.
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.setText("")
        }
    }

    override fun openHibpInfoLink() {
        lifecycleScope.launchWhenStarted {
            val infoLink = getString(R.string.how_we_check_passwords)
            val infoLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(infoLink))

            // resolveActivity returns null when no installed app handles the VIEW intent for this
            // link. In that case the dialog shows the link text instead of opening it.
            if (infoLinkIntent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(infoLinkIntent)
            } else {
                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(infoLink)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    override fun hidePasswordWarning() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.tt_password_strength_warning)!!.isVisible = false
        }
    }

    override fun setEmail(email: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.setText(email)
        }
    }

    // Requests a reCAPTCHA token and notifies the presenter once a non-empty one arrives
    override fun showRecaptcha() {
        // Unlike the other view methods, this is not deferred with launchWhenStarted, so
        // requireActivity throws if the fragment is not attached when the presenter calls it.
        val client = SafetyNet.getClient(requireActivity())
        val recaptchaKey = getString(R.string.recaptcha_key)
        val task = client.verifyWithRecaptcha(recaptchaKey)
        task.addOnSuccessListener {
            // Only the token's emptiness is checked; the token itself is not passed to
            // submitAccountCreation. An empty token is logged and leaves the flow stopped.
            if (it.tokenResult.isNotEmpty()) {
                presenter.submitAccountCreation()
            } else {
                ErrorReporter.logError("ReCaptcha sent an empty token")
            }
        }.addOnFailureListener {
            // A failure with a null message is logged with the fixed fallback text.
            ErrorReporter.logError(it.message ?: "ReCaptcha error")
        }
    }

    override fun hideHibpButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.tt_check_password_hibp_events)!!.isVisible = false
        }
    }

    override fun setStrengthForPasswordBar(score: Strength) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<PasswordStrengthBar>(ViewIds.tt_password_strength_bar)!!.setStrength(score)
        }
    }

    override fun showHowDoWeKnow() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.tt_hibp_info)!!.let {
                it.isVisible = true
                it.setOnClickListener { presenter.onHibpCheckInfoClick() }
            }
        }
    }

    override fun showPasswordWarning(warning: String) {
        lifecycleScope.launchWhenStarted {
            val view = requireView().findViewById<AppCompatTextView>(ViewIds.tt_password_strength_warning)!!
            // Visibility is written only when it actually changes.
            if (!view.isVisible) {
                view.isVisible = true
            }
            // setText runs only when the shown warning differs, so repeating the same warning
            // leaves the view untouched.
            if (requireView().findViewById<AppCompatTextView>(ViewIds.tt_password_strength_warning)!!.text.toString() != warning) {
                requireView().findViewById<AppCompatTextView>(ViewIds.tt_password_strength_warning)!!.setText(warning)
            }
        }
    }

    override fun hideFirstSuggestion() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.tt_password_strength_suggestion1)!!.isVisible = false
        }
    }

    override fun showSecondSuggestion(suggestion: String) {
        lifecycleScope.launchWhenStarted {
            val view = requireView().findViewById<AppCompatTextView>(ViewIds.tt_password_strength_suggestion2)!!
            if (!view.isVisible) {
                view.isVisible = true
            }
            // Unlike the warning, the suggestion text is written on every call, even when it is
            // unchanged.
            view.text = suggestion
        }
    }

    override fun showFirstSuggestion(suggestion: String) {
        lifecycleScope.launchWhenStarted {
            val view = requireView().findViewById<AppCompatTextView>(ViewIds.tt_password_strength_suggestion1)!!
            if (!view.isVisible) {
                view.isVisible = true
            }
            view.text = suggestion
        }
    }

    override fun hideSecondSuggestion() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.tt_password_strength_suggestion2)!!.isVisible = false
        }
    }

    override fun hideHibpCheckingProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<LinearLayout>(ViewIds.tt_hibp_checking_progress)!!.isVisible = false
        }
    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            // addTextChangedListener adds listeners rather than replacing them, so each call of
            // initView attaches another pair of watchers. It is meant to run once per view.
            requireView().findViewById<TextView>(ViewIds.editTextLogin)!!.addTextChangedListener(LoginTextWatcher(this@CreateTeamTrialAccount))

            requireView().findViewById<TextView>(ViewIds.editTextPassword)!!.addTextChangedListener(PasswordTextWatcher(this@CreateTeamTrialAccount))

            // a malformed e-mail is refused here, its error under the field, as the login screen refuses it
            requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!.setOnClickListener {
                // validate returns true only when EmailValidator accepts the login text. On false
                // the presenter is not called and the error resource is shown on the field.
                if (FieldValidator(requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!)
                        .validate(R.string.error_incorrect_format) { EmailValidator.isValidEmail(it) }) {
                    presenter.onCreateAccountButtonClicked()
                }
            }

            // The back icon does not navigate itself. The presenter's resetPassword decides what
            // happens, and it is the same call that system back makes.
            requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setOnClickListener { presenter.resetPassword() }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            // The navigation runs only once the fragment is STARTED, like the view updates.
            findNavController().navigateUp()
        }
    }

    override fun navigateToLoadingScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharingGroupName: String,
        teamName: String,
        accountPass: String,
        accountEmail: String,
        isExistingGroupForHost: Boolean
    ) {
        // The entered password and e-mail travel to the NavigateToLoadingScreen block together
        // with the sharing details, and that block performs the navigation once started.
        lifecycleScope.launchWhenStarted(
            NavigateToLoadingScreen(
                sharingType,
                sharingGroupId,
                sharingGroupName,
                teamName,
                accountPass,
                accountEmail,
                isExistingGroupForHost,
                this@CreateTeamTrialAccount
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // System back behaves like the back button
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.resetPassword()
        }.also { it.isEnabled = true }
    }

    override fun onDestroy() {
        // Detaches the callback before the fragment is destroyed, so later back presses no longer
        // reach this presenter.
        onBackPressedCallback.remove()

        super.onDestroy()
    }
}
