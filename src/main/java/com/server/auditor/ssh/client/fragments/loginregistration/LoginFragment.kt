/*
 * Implements the login form as a view that an activity-scoped presenter drives: once the view
 * exists, the fragment hands itself to the presenter, which then calls the LoginView methods to
 * set up the toolbar, buttons, listeners and field states. Nearly every such call defers its
 * widget work with launchWhenStarted, so calls made before the fragment is started run once it
 * reaches the started state. Each password edit is converted and pushed to the presenter. The
 * login button, the keyboard action, the back button, Google sign-in and the password-reset dialog
 * each report back through presenter callbacks. validateInputs is the only view call that returns
 * a result, and it answers at once.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.presenters.login.LoginPresenter
import com.server.auditor.ssh.client.presenters.login.LoginRegistrationPresenter
import com.server.auditor.ssh.client.ui.layout.LayoutUtils
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator
import java.util.Arrays

class LoginFragment : Fragment(R.layout.login_fragment), LoginPresenter.LoginView {
    /**
     * Set in onViewCreated from the activity's ViewModelProvider, so every fragment of the same
     * activity that asks for LoginRegistrationPresenter gets this same instance; reading it before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: LoginPresenter
    /**
     * The one watcher currently attached to the password field, kept so it can be detached later;
     * null while none is attached.
     */
    private var passwordWatcher: TextWatcher? = null

    private fun addPasswordChangedListener() {
        // Detaches any earlier watcher first, so repeated calls from initPasswordChangedListener
        // and enableInputFields leave exactly one watcher on the field and the presenter gets one
        // callback per edit.
        passwordWatcher?.also { listener ->
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.removeTextChangedListener(listener)
        }

        passwordWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    // Hand the password over as hex bytes, wiping every intermediate buffer
                    val password = CharArray(it.length)
                    // Copies the text into a fresh CharArray sized to the current length, for
                    // example 8 chars for an 8-character entry, so the conversions work on this
                    // copy rather than on the Editable.
                    it.getChars(0, it.length, password, 0)
                    val bytes = CharBytesConverter.toBytes(password)
                    // Each intermediate array is zero-filled only after the next stage has been
                    // built from it; filling it any earlier would feed zeros into the following
                    // conversion.
                    Arrays.fill(password, 0.toChar())
                    val hexChars = CharBytesConverter.toHexChars(bytes)
                    Arrays.fill(bytes, 0.toByte())
                    val hexBytes = CharBytesConverter.toBytes(hexChars)
                    Arrays.fill(hexChars, 0.toChar())
                    // The final array is not wiped here; it is passed to the presenter as it is,
                    // so clearing it is left to that side.
                    presenter.onPasswordLoginFieldEdit(hexBytes)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        requireView().findViewById<TextView>(ViewIds.editTextPassword)!!.addTextChangedListener(passwordWatcher)
    }

    private fun removePasswordChangedListener() {
        passwordWatcher?.also { listener ->
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.removeTextChangedListener(listener)
        }
        passwordWatcher = null
    }

    override fun initPasswordChangedListener() {
        lifecycleScope.launchWhenStarted {
            addPasswordChangedListener()
        }
    }

    override fun initEditorActionListener() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.action != KeyEvent.ACTION_DOWN)
                    return@setOnEditorActionListener false

                // The bitwise test is nonzero for any action id sharing a bit with IME_ACTION_DONE
                // (6); IME_NULL is 0 and 0 and 6 is 0, so it needs its own equality check.
                if (actionId and EditorInfo.IME_ACTION_DONE != 0 || actionId == EditorInfo.IME_NULL) {
                    // Acts only while the login button is enabled, so the keyboard cannot start a
                    // login the button would refuse; otherwise false lets the default editor
                    // handling run.
                    if (requireView().findViewById<MaterialButton>(ViewIds.login_button)!!.isEnabled) {
                        // Masks the password text again before login starts, the same step the
                        // login button performs.
                        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.transformationMethod = PasswordTransformationMethod()
                        presenter.onLoginClick()
                        return@setOnEditorActionListener true
                    }
                }
                false
            }
        }
    }

    private fun isEmailValid(field: MaterialEditText): Boolean {
        // Runs isValidEmail on the field's text through FieldValidator with the incorrect-format
        // message; the Boolean result decides whether the reset dialog submits.
        return FieldValidator(field)
            .validate(R.string.error_incorrect_format) { email: String -> isValidEmail(email) }
    }

    private fun isValidEmail(email: String): Boolean {
        // The empty check comes first, so EmailValidator is never called with an empty string.
        return !TextUtils.isEmpty(email) && EmailValidator.isValidEmail(email)
    }

    override fun updateLoginNotEditable(email: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.apply {
                // Disabling the field before filling it shows the given e-mail while keeping the
                // user from editing it.
                isEnabled = false
                setText(email)
            }
        }
    }

    override fun initToolbar() {
        lifecycleScope.launchWhenStarted {
            // Both toolbar items only become visible here; the back button's click is wired
            // separately in initBackButton.
            requireView().findViewById<ImageView>(ViewIds.back_button)!!.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.login_title)!!.visibility = View.VISIBLE
        }
    }

    override fun initSsoButton() {
        // This form has no SSO button: an SSO sign-in comes with the e-mail in the intent ("sso_email"),
        // and the presenter then locks the e-mail field and asks for the encryption password.
    }

    override fun initSwitchScreenLink() {
        // This form has no link to the registration screen; the back button leaves it.
    }

    override fun hideEmailInput() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.visibility = View.GONE
        }
    }

    override fun initBackButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ImageView>(ViewIds.back_button)!!
                .setOnClickListener { presenter.onShowLoginRequested() }
        }
    }

    override fun showLoginIsBlockedDialog(errorCode: Int?) {
        lifecycleScope.launchWhenStarted {
            // The dialog's content comes from throttledPrompt with the given error code, which may
            // be null; the OK button cancels and then dismisses it.
            AlertDialog.Builder(activity).also { builder ->
                AlertDialogFactory(builder)
                    .throttledPrompt(errorCode)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.cancel()
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    override fun disableGoogleSignInButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button)!!.visibility = View.GONE
        }
    }

    override fun showLoginError(message: String) {
        lifecycleScope.launchWhenStarted {
            // Shows the underline again before setting the error message on the e-mail field.
            val mEditTextLogin = requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!
            mEditTextLogin.setHideUnderline(false)
            mEditTextLogin.error = message
        }
    }

    override fun initEmailChangedListener() {
        lifecycleScope.launchWhenStarted {
            // Each call attaches another LoginTextWatcher bound to this fragment; nothing here
            // removes an earlier one.
            requireView().findViewById<TextView>(ViewIds.editTextLogin)!!
                .addTextChangedListener(LoginTextWatcher(this@LoginFragment))
        }
    }

    override fun initLoginButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.login_button)!!
                .setOnClickListener {
                        // Masks the password again before handing control to the presenter,
                        // matching the keyboard path.
                        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.transformationMethod =
                            PasswordTransformationMethod()
                        presenter.onLoginClick()
                    }
        }
    }

    override fun validateInputs(): Boolean {
        // Runs synchronously rather than through launchWhenStarted, so the caller gets its answer
        // at once; requireView throws if the view is not there.
        var mValidate = true

        val mEditTextLogin: MaterialEditText = requireView().findViewById(ViewIds.editTextLogin)!!
        if (mEditTextLogin.text.isNullOrEmpty()) {
            mEditTextLogin.error = getString(R.string.enter_email)
            mValidate = false
        } else {
            mEditTextLogin.error = null
        }

        val mEditTextPassword: MaterialEditText = requireView().findViewById(ViewIds.editTextPassword)!!
        // Both fields are always checked, so an empty e-mail and an empty password show their
        // errors together; a filled field has any earlier error cleared.
        if (mEditTextPassword.text.isNullOrEmpty()) {
            mEditTextPassword.error = getString(R.string.error_empty_password)
            mValidate = false
        } else {
            mEditTextPassword.error = null
        }
        return mValidate
    }

    override fun initGoogleSignInButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button)!!.apply {
                visibility = View.VISIBLE
                setOnClickListener { presenter.onGoogleSignInClick() }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity lets the presenter outlive this fragment's view and be shared
        // with other screens of the same activity.
        presenter = ViewModelProvider(requireActivity()).get(LoginRegistrationPresenter::class.java)
        // Must come after the assignment, because the presenter is handed this view and its calls
        // back into the fragment use presenter.
        presenter.onLoginViewCreated(this)
    }

    override fun disableInputFields() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.isEnabled = false
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.isEnabled = false
            // The watcher is removed before the field is cleared, so setText(null) does not push
            // an emptied password to the presenter.
            removePasswordChangedListener()
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.setText(null)
        }
    }

    override fun enableInputFields() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.isEnabled = true
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.isEnabled = true
            // Re-adding goes through addPasswordChangedListener, which first drops any watcher
            // already attached, so only one stays on the field.
            addPasswordChangedListener()
        }
    }

    override fun showPasswordError(message: String) {
        lifecycleScope.launchWhenStarted {
            val mEditTextPassword = requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!
            mEditTextPassword.setHideUnderline(false)
            mEditTextPassword.error = message
        }
    }

    override fun initForgotPasswordButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<Button>(ViewIds.buttonForgotPassword)!!.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // Reads the e-mail field at click time, so the dialog opens prefilled with
                    // whatever the user has typed so far.
                    val mEditTextLogin = requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!
                    showResetPasswordDialog(mEditTextLogin.text.toString())
                }
            }
        }
    }

    override fun focusOnThePasswordField() {
        lifecycleScope.launchWhenStarted {
            // Focus is requested before showSoftInput, because the keyboard is shown for the
            // focused password field.
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)!!.requestFocus()
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(
                    view?.findViewById(ViewIds.editTextPassword),
                    InputMethodManager.SHOW_IMPLICIT
                )
        }
    }

    override fun updateLoginButtonTitle(title: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.login_button)!!.setText(title)
        }
    }

    override fun requestFocusAndTriggerKeyboard() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.requestFocus()
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(
                    view?.findViewById(ViewIds.editTextLogin),
                    InputMethodManager.SHOW_IMPLICIT
                )
        }
    }

    override fun updateLoginEditable(email: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)!!.apply {
                isEnabled = true
                setText(email)
            }
        }
    }

    override fun showKeyGenerationError(message: String) {
        lifecycleScope.launchWhenStarted {
            AlertDialog.Builder(activity).also {
                it.setMessage(message)
                // Uses a fixed title; the OK button has a null listener, so pressing it only
                // closes the dialog.
                it.setTitle("Error")
                it.setPositiveButton(android.R.string.ok, null)
                it.show()
            }
        }
    }

    override fun updateToolbarTitle(title: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.login_title)!!.text = title
        }
    }

    override fun initLayoutChangeListener() {
        lifecycleScope.launchWhenStarted {
            // Both views are looked up through the nullable view, so attachContentView receives
            // null for any view that is missing.
            LayoutUtils.attachContentView(
                view?.findViewById<View>(ViewIds.login_scroll_view),
                view?.findViewById<ViewGroup>(ViewIds.content_frame)
            )
        }
    }

    private fun validateEmailField(mEditTextLogin: MaterialEditText): Boolean {
        return isEmailValid(mEditTextLogin)
    }

    private fun showResetPasswordDialog(login: String) {
        // Built directly rather than through launchWhenStarted, since this is only reached from
        // the forgot-password click handler.
        val builder = AlertDialog.Builder(activity)
        val linearLayoutDialog = View.inflate(activity, R.layout.edit_text_dialog, null) as LinearLayout
        val editText = linearLayoutDialog.findViewById<MaterialEditText>(R.id.editTextDialog)!!
        editText.apply {
            setText(login)
            setHint(R.string.email_hint)
        }
        val dialog = builder
            .setTitle(R.string.reset_password_dialog_title)
            .setMessage(R.string.reset_password_dialog_message)
            .setView(linearLayoutDialog)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .create()

        dialog.show()
        // The positive button is looked up after show(), because the dialog's buttons are
        // available only once it has been shown; a listener set here replaces the builder's
        // automatic dismissal.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener {
                // When validation fails the dialog stays open, so the user can correct the address
                // in place.
                if (validateEmailField(editText)) {
                    // Surrounding whitespace is trimmed before the address goes to the presenter,
                    // and only then is the dialog dismissed.
                    presenter.onResetPasswordSubmit(editText.text.toString().trim())
                    dialog.dismiss()
                }
            }
    }

    companion object
}
