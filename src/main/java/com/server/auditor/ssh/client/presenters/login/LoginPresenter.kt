/*
 * Declares the two-way contract of the sign-in and registration flow. The on...Created callbacks
 * hand each screen to the presenter, and the click, edit and result callbacks carry user actions
 * and platform results in. Each nested view interface lists the commands the presenter sends back.
 * LoginView.validateInputs is the only view method that returns a value; all others are commands
 * with no result. Password field contents come in as ByteArray, not String.
 */
package com.server.auditor.ssh.client.presenters.login

import android.content.Intent
import com.nulabinc.zxcvbn.Strength

/**
 * The sign-in and registration screens' presenter (LoginRegistrationPresenter, a ViewModel shared by
 * LoginActivity and its fragments) and the views it drives.
 */
interface LoginPresenter {

    /**
     * Each registration callback passes the created screen so the presenter can drive it; the main
     * one also gets the launching Intent, which may be null.
     */
    fun onMainViewCreated(loginView: LoginView2, intent: Intent?)
    fun onLoginViewCreated(view: LoginView)
    fun onSetPasswordViewCreated(view: SetPasswordView)
    fun onViewResumed()
    fun onSyncKeysViewCreated(view: LuckyLoginView)
    /**
     * These let a screen go; onViewDetached takes any DetachableView, whose only call is close.
     */
    fun detachLoginView(view: TeamLoginView)
    fun onViewDetached(view: DetachableView)
    /**
     * Takes the standard Activity result triple; data is nullable, since a result may carry no
     * Intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onLoginClick()
    fun onRegisterClick()
    fun onGoogleSignInClick()
    fun onForgotPasswordClick()
    fun onAlreadyHaveAccountClick()
    fun onHibpCheckClick()
    fun onSkipClick()
    fun onCancel()
    fun onCloseRequested()
    fun onShowLoginRequested()
    fun onMainScreenRequested()
    fun onLoginAfterRegistration()

    fun onEmailChanged(email: String)
    /**
     * The login field sends an encoded password and the registration field a hashed one, both as
     * bytes on each edit.
     */
    fun onPasswordLoginFieldEdit(encodedPassword: ByteArray)
    fun onPasswordRegistrationFieldEdit(hashedPassword: ByteArray)
    fun onSwitchSyncKeysAndPasswords(isChecked: Boolean)
    fun onPinEntered(pin: String)
    fun onResetPasswordSubmit(email: String)
    fun onPasswordRequirementNoteClicked()
    /**
     * A reCAPTCHA outcome arrives as one of two separate calls, success or failure.
     */
    fun onRecaptchaSuccess()
    fun onRecaptchaFailed()

    /**
     * Each local-data choice is its own call, with no arguments.
     */
    fun onLogoutKeepingLocalData()
    fun onReplaceLocalData()
    fun onMergeLocalData()

    /** The login activity. */
    interface LoginView2 {
        fun showProgress()
        fun hideProgress()
        fun enableControls()
        fun disableControls()
        fun hideKeyboard()
        fun showMessage(message: String)
        // resultCode is the Activity result the login screen closes with.
        fun finishWithResult(resultCode: Int)
        fun openIntentForResult(intent: Intent, requestCode: Int)
        fun openMainScreen()
        fun showLoginScreen()
        fun showLoginFragment()
        fun showRegistrationScreen()
        fun showRecoveryScreen()
        fun showResetPasswordScreen()
        fun showLocalDataDialog()
        // Two-factor prompt commands: show the code request, put an error text on it, and show,
        // hide or dismiss its progress.
        fun showRequest2FAAuthyCode()
        fun set2FaErrorMessage(error: String)
        fun show2FaProgress()
        fun hide2FaProgress()
        fun dismiss2FaProgress()
        fun openEncryptionLink()
    }

    /** A screen that closes when the presenter lets it go. */
    interface DetachableView {
        fun close()
    }

    /** The sign-in form (LoginFragment). */
    interface LoginView {
        fun initToolbar()
        fun initSsoButton()
        fun initSwitchScreenLink()
        fun hideEmailInput()
        fun initEmailChangedListener()
        fun initPasswordChangedListener()
        fun initEditorActionListener()
        fun initLayoutChangeListener()
        fun initLoginButton()
        fun initGoogleSignInButton()
        fun initForgotPasswordButton()
        fun initBackButton()
        fun disableGoogleSignInButton()
        fun updateToolbarTitle(title: String)
        fun updateLoginButtonTitle(title: String)
        fun updateLoginEditable(email: String)
        fun updateLoginNotEditable(email: String)
        /**
         * The one query in these views: true when the form's fields pass the screen's own checks.
         */
        fun validateInputs(): Boolean
        fun disableInputFields()
        fun enableInputFields()
        fun focusOnThePasswordField()
        fun requestFocusAndTriggerKeyboard()
        fun showLoginError(message: String)
        fun showPasswordError(message: String)
        fun showKeyGenerationError(message: String)
        /**
         * errorCode is nullable, so the blocked dialog must cope with having no code.
         */
        fun showLoginIsBlockedDialog(errorCode: Int?)
    }

    /** The registration form, where the account's password is set (RegistrationFragment). */
    interface SetPasswordView {
        fun initToolbar()
        fun initSsoButton()
        fun initSyncSwitch()
        fun hideEmailInput()
        fun hidePasswordHint()
        fun hideStrengthMeter()
        fun addLoginTextWatcher()
        fun addPasswordTextWatcher()
        fun initLoginFieldValidator()
        fun setPasswordEditorActionListener()
        fun setBackButtonListener()
        fun setRegistrationTitle(title: String)
        fun setLoginButtonTitle(title: String)
        fun setLoginEmail(email: String)
        fun lockLoginEmail(email: String)
        fun setPasswordHint(value: String)
        /**
         * Takes the whole zxcvbn Strength result, score and feedback alike.
         */
        fun setPasswordStrength(strength: Strength)
        fun showPasswordStrengthBar()
        /**
         * Two suggestion slots, each shown and hidden on its own.
         */
        fun showFirstPasswordSuggestion(text: String)
        fun showSecondPasswordSuggestion(text: String)
        fun hideFirstPasswordSuggestion()
        fun hideSecondPasswordSuggestion()
        fun showPasswordWarning(warning: String)
        fun hidePasswordWarning()
        fun showPasswordRequirementNote()
        fun showHibpInfo()
        fun hideHibpInfo()
        fun showHibpEvents()
        fun hideHibpEvents()
        fun showHibpProgress()
        fun hideHibpProgress()
        fun showGoogleSignIn()
        fun hideGoogleSignIn()
        fun showDoneButton()
        fun showAlreadyHaveAccount()
        fun hideAlreadyHaveAccount()
        fun showExistingAccountDialog()
        fun showLoginError(message: String)
        fun showLoginKeyboard()
        fun showPasswordKeyboard()
        fun disableLoginButton()
        fun enableLoginButton()
        fun disableInputFields()
        fun enableInputFields()
        fun transitionToContent()
        fun runRecaptcha()
    }

    /** The screen after registration: sync of keys and passwords on or off, then finish. */
    interface LuckyLoginView {
        fun setupSyncSwitch()
        fun setupLoginButton()
    }

    /** The choice what to do with this device's data when signing in to a team account. */
    interface TeamLoginView {
        fun setupButtons()
    }
}
