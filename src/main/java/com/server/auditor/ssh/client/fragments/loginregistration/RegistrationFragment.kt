/*
 * Acts as the passive view of the registration (set-password) screen: each method either shows,
 * hides or fills views in the inflated layout, or attaches listeners that pass user input and
 * clicks to the presenter. The presenter is fetched from the activity-scoped ViewModelProvider in
 * onViewCreated, and the fragment then registers itself with onSetPasswordViewCreated so the
 * presenter can call back into it. Because every view method goes through requireView(), the
 * presenter must only call them while the fragment's view exists. E-mail edits reach the presenter
 * as strings. Password edits reach it as byte arrays built with CharBytesConverter, and each
 * intermediate array is zeroed on the way.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.button.MaterialButton
import com.nulabinc.zxcvbn.Strength
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.presenters.login.LoginPresenter
import com.server.auditor.ssh.client.presenters.login.LoginRegistrationPresenter
import com.server.auditor.ssh.client.ui.layout.LayoutUtils
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator
import com.valmenex.terminal.utils.logging.ErrorReporter
import java.nio.CharBuffer
import java.util.Locale

class RegistrationFragment : Fragment(R.layout.registration_fragment), LoginPresenter.SetPasswordView {
    /**
     * Stays null until initLoginFieldValidator builds it around the login field.
     */
    private var loginFieldValidator: FieldValidator? = null
    /**
     * Assigned in onViewCreated; any listener or view method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: LoginPresenter

    /**
     * Sends the field's whole current text after every edit, so typing "a" then "b" sends "a" and
     * then "ab".
     */
    override fun addLoginTextWatcher() {
        requireView().findViewById<TextView>(ViewIds.editTextLogin)!!
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                s: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

                override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    presenter.onEmailChanged(editable.toString())
                }
            })
    }

    override fun addPasswordTextWatcher() {
        requireView().findViewById<TextView>(ViewIds.editTextPassword)!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            // Nothing is sent for a null Editable. Otherwise the text is copied out as chars and
            // turned into bytes, back into chars, then into bytes again, and only that final array
            // is handed to the presenter.
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    val chars = CharArray(editable.length)
                    editable.getChars(0, editable.length, chars, 0)
                    val bytes = CharBytesConverter.toBytes(chars)
                    // The copied characters are overwritten with zeros as soon as they have been
                    // converted, so the array no longer holds the typed password.
                    chars.fill(0.toChar())

                    val charsPassword = CharBytesConverter.toChars(bytes)
                    // The first byte array and the rebuilt char array are zeroed the same way once
                    // their contents have been consumed.
                    bytes.fill(0)

                    val hexBytes = CharBytesConverter.toBytes(charsPassword)
                    charsPassword.fill(0.toChar())

                    presenter.onPasswordRegistrationFieldEdit(hexBytes)
                }
            }
        })
    }

    override fun initToolbar() {
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(ViewIds.registration_title)!!.visibility = View.VISIBLE
    }

    override fun initSsoButton() {
        // This form has no SSO button: an SSO sign-up comes with the e-mail in the intent ("sso_email"),
        // and the presenter then locks the e-mail field and asks to set the encryption password.
    }

    /**
     * Every toggle passes the new checked state straight to the presenter; the switch's initial
     * state is not sent.
     */
    override fun initSyncSwitch() {
        requireView().findViewById<SwitchCompat>(ViewIds.syncSwitch)!!
            .setOnCheckedChangeListener { _, isChecked -> presenter.onSwitchSyncKeysAndPasswords(isChecked) }
    }

    override fun hideEmailInput() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.visibility = View.GONE
    }

    override fun hidePasswordHint() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.setFloatingLabelText("")
    }

    override fun hideStrengthMeter() {
        requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar)!!.visibility = View.GONE
    }

    override fun setPasswordHint(value: String) {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.setFloatingLabelText(value)
    }

    /**
     * Visibility and text are only assigned when they differ, so repeated calls with the same
     * text, one per keystroke, leave the view untouched.
     */
    override fun showFirstPasswordSuggestion(text: String) {
        val suggestion1 = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1)!!
        if (suggestion1!!.visibility != View.VISIBLE) {
            suggestion1.visibility = View.VISIBLE
        }
        if (suggestion1.text.toString() != text) {
            suggestion1.text = text
        }
    }

    override fun showSecondPasswordSuggestion(text: String) {
        val suggestion2 = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2)!!
        if (suggestion2!!.visibility != View.VISIBLE) {
            suggestion2.visibility = View.VISIBLE
        }
        if (suggestion2.text.toString() != text) {
            suggestion2.text = text
        }
    }

    override fun showPasswordWarning(warning: String) {
        val warningTV = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning)!!
        if (warningTV!!.visibility != View.VISIBLE) {
            warningTV.visibility = View.VISIBLE
        }

        if (warningTV.text.toString() != warning) {
            warningTV.text = warning
        }
    }

    /**
     * Only a visible warning is changed; GONE is the resulting state in either case.
     */
    override fun hidePasswordWarning() {
        val warningTV = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning)!!
        if (warningTV!!.visibility == View.VISIBLE) {
            warningTV.visibility = View.GONE
        }
    }

    override fun hideFirstPasswordSuggestion() {
        val suggestion1 = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1)!!
        suggestion1!!.visibility = View.GONE
    }

    override fun hideSecondPasswordSuggestion() {
        val suggestion2 = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2)!!
        suggestion2!!.visibility = View.GONE
    }

    /**
     * Runs a reCAPTCHA check with the site key from resources. For each check the presenter gets
     * one outcome: onRecaptchaSuccess for a non-empty token, or onRecaptchaFailed, after logging,
     * for an empty token or a task failure. The token itself is not passed on.
     */
    override fun runRecaptcha() {
        SafetyNet.getClient(requireActivity())
            .verifyWithRecaptcha(getString(R.string.recaptcha_key))
            .addOnSuccessListener { response ->
                val userResponseToken = response.tokenResult
                if (userResponseToken.isNotEmpty()) {
                    presenter.onRecaptchaSuccess()
                } else {
                    ErrorReporter.logError("ReCaptcha sent an empty token")
                    presenter.onRecaptchaFailed()
                }
            }
            .addOnFailureListener { e ->
                val message = e.message ?: "ReCaptcha error"
                ErrorReporter.logError(message)
                presenter.onRecaptchaFailed()
            }
    }

    /**
     * Builds "part1 part2" and makes only part2 accent-coloured, underlined and clickable. For
     * example, if part1 is 13 characters long, the space sits at index 13 and all three spans
     * cover index 14 up to the builder's length.
     */
    override fun showPasswordRequirementNote() {
        val passwordRequirementDescriptionPart1 = getString(
            R.string.password_requirement_note_part1
        )
        val passwordRequirementDescriptionPart2 = getString(
            R.string.password_requirement_note_part2
        )
        val spannableStringBuilder = SpannableStringBuilder(
            passwordRequirementDescriptionPart1
        )
        // The +1 skips the single space appended next, so the styling starts exactly at part2.
        val spanStartIndex = passwordRequirementDescriptionPart1.length + 1
        spannableStringBuilder
            .append(' ')
            .append(passwordRequirementDescriptionPart2)
        val spanEndIndex = spannableStringBuilder.length
        val textView = requireView().findViewById<TextView>(ViewIds.password_requirement_note)!!
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span; this text is not
        // edited afterwards here.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                ThemeUtils.resolveThemeColor(
                    textView!!.context,
                    com.server.auditor.ssh.client.R.attr.colorAccent
                )
            ),
            spanStartIndex,
            spanEndIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            UnderlineSpan(),
            spanStartIndex,
            spanEndIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.onPasswordRequirementNoteClicked()
                }
            },
            spanStartIndex,
            spanEndIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, and
        // the note would not respond.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        textView.visibility = View.VISIBLE
    }

    override fun hideHibpInfo() {
        requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info)!!.visibility = View.GONE
    }

    override fun hideHibpEvents() {
        requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events)!!.visibility = View.GONE
    }

    override fun hideHibpProgress() {
        requireView().findViewById<LinearLayout>(ViewIds.hibp_checking_progress)!!.visibility = View.GONE
    }

    override fun showHibpProgress() {
        requireView().findViewById<LinearLayout>(ViewIds.hibp_checking_progress)!!.visibility = View.VISIBLE
    }

    override fun showHibpInfo() {
        requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info)!!.visibility = View.VISIBLE
    }

    /**
     * Each call sets a new click listener, which replaces any earlier one, so repeated calls do
     * not stack handlers.
     */
    override fun showHibpEvents() {
        requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events)!!.apply {
            visibility = View.VISIBLE
            setOnClickListener { presenter.onHibpCheckClick() }
        }
    }

    override fun setLoginButtonTitle(title: String) {
        requireView().findViewById<Button>(ViewIds.login_button)!!.text = title
    }

    override fun showGoogleSignIn() {
        requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button)!!.apply {
            visibility = View.VISIBLE
            setOnClickListener { presenter.onGoogleSignInClick() }
        }
    }

    override fun hideGoogleSignIn() {
        requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button)!!.visibility = View.GONE
    }

    /**
     * Reuses the login button as the submit button: it relabels it and sends clicks to
     * onRegisterClick. Whether it can be pressed is controlled separately by
     * enable/disableLoginButton.
     */
    override fun showDoneButton() {
        requireView().findViewById<Button>(ViewIds.login_button)!!.apply {
            setText(R.string.done)
            setOnClickListener { presenter.onRegisterClick() }
        }
    }

    /**
     * The layout is shown and its button wired on every call; hideAlreadyHaveAccount only hides
     * the layout.
     */
    override fun showAlreadyHaveAccount() {
        requireView().findViewById<LinearLayout>(ViewIds.alreadyHaveAnAccountLayout)!!.visibility = View.VISIBLE

        requireView().findViewById<Button>(ViewIds.alreadyHaveAnAccount)!!.setOnClickListener {
            presenter.onAlreadyHaveAccountClick()
        }
    }

    override fun hideAlreadyHaveAccount() {
        requireView().findViewById<LinearLayout>(ViewIds.alreadyHaveAnAccountLayout)!!.visibility = View.GONE
    }

    override fun setLoginEmail(email: String) {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.setText(email)
    }

    /**
     * The field is disabled before its text is set, so the e-mail is shown but cannot be edited.
     * An attached text watcher still fires for this setText and reports the e-mail to the
     * presenter.
     */
    override fun lockLoginEmail(email: String) {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.isEnabled = false
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.setText(email)
    }

    /**
     * activity?.run skips the dialog entirely when the fragment is not attached. OK leads to the
     * same presenter path as the "already have an account" button, and Cancel only dismisses the
     * dialog.
     */
    override fun showExistingAccountDialog() {
        activity?.run {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.existing_account)
            builder.setMessage(R.string.existing_account_dialog_text)
            builder.setPositiveButton(resources.getText(R.string.ok)) { _, _ ->
                presenter.onAlreadyHaveAccountClick()
            }
            // Locale.ENGLISH keeps the upper-casing independent of the device locale; under
            // Turkish rules, for example, "i" would become a dotted capital.
            builder.setNegativeButton(resources.getText(R.string.cancel).toString().uppercase(Locale.ENGLISH)) { dialog, _ -> dialog.cancel() }
            val dialog: AlertDialog = builder.create()
            // The buttons are coloured in the show listener because AlertDialog.getButton returns
            // null until the dialog has been shown.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(this, R.color.palette_blue)
                )
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(this, R.color.palette_black_3)
                )
            }
            dialog.show()
        }
    }

    override fun setRegistrationTitle(title: String) {
        requireView().findViewById<AppCompatTextView>(ViewIds.registration_title)!!.text = title
    }

    override fun showLoginError(message: String) {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.error = message
    }

    /**
     * The field takes focus first so the soft keyboard opens for that field. SHOW_IMPLICIT lets
     * the system decline to show it.
     */
    override fun showLoginKeyboard() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.requestFocus()
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(requireView().findViewById(ViewIds.editTextLogin), InputMethodManager.SHOW_IMPLICIT)
    }

    override fun disableLoginButton() {
        requireView().findViewById<Button>(ViewIds.login_button)!!.isEnabled = false
    }

    override fun enableLoginButton() {
        requireView().findViewById<Button>(ViewIds.login_button)!!.isEnabled = true
    }

    override fun showPasswordKeyboard() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.requestFocus()
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(requireView().findViewById(ViewIds.editTextPassword), InputMethodManager.SHOW_IMPLICIT)
    }

    override fun showPasswordStrengthBar() {
        requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar)!!.visibility = View.VISIBLE
    }

    /**
     * Passes the zxcvbn Strength result straight to the bar; the bar's visibility is controlled
     * separately by show/hideStrengthMeter.
     */
    override fun setPasswordStrength(strength: Strength) {
        requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar)!!.setStrength(strength)
    }

    override fun setBackButtonListener() {
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.apply {
            setOnClickListener { presenter.onCancel() }
        }
    }

    override fun transitionToContent() {
        LayoutUtils.attachContentView(requireView().findViewById<View>(ViewIds.registration_scroll_view)!!,
            requireView().findViewById<ViewGroup>(ViewIds.content_frame)!!)
    }

    /**
     * Runs on every resume, including returns from other screens or dialogs, so the presenter can
     * refresh the view state each time.
     */
    override fun onResume() {
        super.onResume()

        presenter.onViewResumed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is scoped to the activity, so the same presenter instance is shared with
        // the activity's other fragments and survives this fragment being recreated. It is fetched
        // as LoginRegistrationPresenter but held through the LoginPresenter type.
        presenter = ViewModelProvider(requireActivity()).get(LoginRegistrationPresenter::class.java)
        presenter.onSetPasswordViewCreated(this)
    }

    /**
     * A hardware key produces a down and an up event; only the down event can submit, and the up
     * event returns false. IME_NULL covers Enter from a hardware keyboard. The action test is
     * bitwise, so it passes for any action ID that shares a bit with IME_ACTION_DONE, not only an
     * exact match. Submitting is allowed only while the login button is enabled, so the keyboard
     * is gated the same way as the button.
     */
    override fun setPasswordEditorActionListener() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!
            .setOnEditorActionListener { _, actionID, keyEvent ->

                if (keyEvent != null && keyEvent.action != KeyEvent.ACTION_DOWN) return@setOnEditorActionListener false

                if (actionID and EditorInfo.IME_ACTION_DONE != 0 || actionID == EditorInfo.IME_NULL) {
                    val loginButton = requireView().findViewById<MaterialButton>(ViewIds.login_button)!!
                    if (loginButton.isEnabled) {
                        presenter.onRegisterClick()
                        return@setOnEditorActionListener true
                    }
                }

                // Returning false leaves the event to the default editor handling.
                false
            }
    }

    /**
     * Focus moves to the login field before the validator is attached to it.
     */
    override fun initLoginFieldValidator() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.requestFocus()
        loginFieldValidator = FieldValidator(requireView().findViewById(ViewIds.editTextLogin))
    }

    /**
     * launchWhenResumed postpones the change until the lifecycle is RESUMED, so a call made while
     * the fragment is paused takes effect on the next resume.
     */
    override fun disableInputFields() {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.isEnabled = false
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.isEnabled = false
        }
    }

    /**
     * Deferred in the same way as disableInputFields, so when both are called while paused, they
     * apply on resume in the order they were called.
     */
    override fun enableInputFields() {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.isEnabled = true
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.isEnabled = true
        }
    }

    companion object {
        private val emptyCharBuffer: CharBuffer = CharBuffer.allocate(0)

        /**
         * Returns a new instance with no arguments; everything the screen shows comes from the
         * presenter once the view is created.
         */
        fun create() : RegistrationFragment = RegistrationFragment()
    }
}
