/*
 * Declares the single presenter contract for the migration's screens and the narrow view
 * interfaces that each screen implements. A screen hands itself to the presenter through its own
 * attach method, and the presenter drives it through that interface. User actions come back as the
 * on and navigate calls. The host activity implements MainView and attaches with the account id;
 * its showScreen maps each NewCryptoNavigation step to a fragment or to closing.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject

// The presenter of the migration to the new encryption (NewCryptoViewModel, shared by the screens of
// NewCryptoActivity) and the views of its screens.
interface NewCryptoPresenter {

    /**
     * Implemented by NewCryptoActivity: openSettings and closeScreen both finish it, and
     * refreshScreen does nothing.
     */
    interface MainView {
        /**
         * With replace false the screen is added to the back stack, so the Back step pops it
         * before finishing the activity. The SyncStarted step shows nothing and calls
         * onSetupFinished instead.
         */
        fun showScreen(screen: NewCryptoNavigation, replace: Boolean)
        fun openSettings()
        fun refreshScreen()
        fun closeScreen()
    }

    // The screen that asks the current password.
    interface PasswordView {
        fun initViews()
        fun preFillPassword(password: String)
        fun focusInputAndTriggerKeyboard()
        fun showProgress()
        fun hideProgress()
        fun showError(errorMessage: String)
        fun hideError()
        fun enableContinueButton()
        fun disableContinueButton()
        fun enablePasswordInput()
        fun disablePasswordInput()
        fun enableBackButton()
        fun disableBackButton()
        fun enableForgotButton()
        fun disableForgotButton()
    }

    // The screen of a forgotten password: the code sent by e-mail and a new password.
    interface CryptoView {
        fun initView()
        fun setPasswordText(text: String)
        fun setCodeText(code: String)
        fun replaceCodeText(code: String)
        fun clearCodeError()
        fun showCodeSent()
        fun showCodeInvalid()
        fun showCodeExpired()
        fun showAttemptsLeft(attempts: Int)
        fun hideResendProgress()
        fun showResendError(message: String)
        fun enableResendButton()
        fun showProgressBar()
        fun setProgress(progress: Int)
        fun showProgressCompleted()
        fun showProgress()
        fun hideProgress()
        fun setProgressMessage(message: String)
        fun showError(message: String)
        fun hideError()
        fun enableInput()
        fun disableInput()
        fun enableNavigation()
        fun disableNavigation()
        fun enableSubmitButton()
        fun disableSubmitButton()
        /**
         * Strength is the zxcvbn library's estimate of a password.
         */
        fun showPasswordStrength(strength: Strength)
        fun showWarning(warning: String)
        fun hideWarning()
        fun showFirstSuggestion(suggestion: String)
        fun hideFirstSuggestion()
        fun showSecondSuggestion(suggestion: String)
        fun hideSecondSuggestion()
        fun showHint()
        fun showHibpCheck()
        fun showHibpProgress()
        fun hideHibpProgress()
        fun showHibpResult()
        fun hideHibpResult()
        fun showHelp()
        fun showForgotPasswordInfo()
        fun hideKeyboard()
        fun retry()
    }

    // The check of the account's setup after the migration.
    interface StaleDevicesView {
        fun initViews()
        fun showSuccessCheckMark()
        fun hideDoItLaterButton()
        fun animateFullProgress()
    }

    // The devices and team members still on the old encryption.
    interface SetupView {
        fun initView()
        /**
         * Setting a list and showing it are separate calls, so a list can be filled while its
         * section stays hidden.
         */
        fun setStaleDevices(devices: List<StaleDeviceObject>)
        fun showStaleDevices()
        fun hideStaleDevices()
        fun setStaleMembers(members: List<StaleMemberObject>)
        fun showStaleMembers()
        fun hideStaleMembers()
    }

    /**
     * This interface and the next four expose only initView; each gives its screen its own attach
     * method below.
     */
    interface UpdateDevicesView {
        fun initView()
    }

    interface UpdateMembersView {
        fun initView()
    }

    interface PasswordCheckView {
        fun initView()
    }

    interface SimpleView {
        fun initView()
    }

    interface AnyView {
        fun initView()
    }

    /**
     * NewCryptoActivity calls this from its onCreate with the logged-in user's id, or 0 when there
     * is none.
     */
    fun attachMainView(view: MainView, accountId: Int)
    fun attachPasswordView(view: PasswordView)
    fun onForgotPasswordViewCreated(view: CryptoView)
    fun attachStaleDevicesView(view: StaleDevicesView)
    fun attachSetupView(view: SetupView)
    fun attachUpdateDevicesView(view: UpdateDevicesView)
    fun attachMembersView(view: UpdateMembersView)
    fun attachPasswordCheckView(view: PasswordCheckView)
    fun attachSimpleView(view: SimpleView)
    fun attachAnyView(view: AnyView)
    fun clearPasswordSetupView()
    fun clearPasswordView()
    fun clearDevicesView()

    /**
     * Called from the activity's onResume each time it comes back to the foreground.
     */
    fun onViewResumed()
    fun onCloseClick()
    fun navigateBack()
    fun navigateToNext()
    fun navigateToStart()
    fun navigateToSettings()
    fun navigateToPasswordPrompt()
    /**
     * Called with no arguments on every system back press; the activity does nothing else on back.
     */
    fun navigateToScreen()

    /**
     * HexInputWatcher calls this after every edit of the password field, passing the whole text
     * re-encoded into a fresh array. The watcher wipes its own buffers before the call.
     */
    fun onPasswordEdit(encodedPassword: ByteArray)
    fun onContinueWithPassword()
    fun onPasswordReset()
    fun onPasswordFlowCancel()
    fun onPasswordFlowClose()
    fun onForgotPasswordClick()
    fun onPasswordHintClick()
    fun onHelpClick()

    fun onCodeEntered(code: String)
    fun onCodeChanged(code: String)
    fun onCodeErrorCleared()
    fun onResendCodeClick()
    fun onHibpCheckClick()
    fun onDialogDismiss()
    fun onPasswordMarked()
    fun onPasswordUnmarked()
    fun onNewPasswordShown()
    fun onContinueWithNewPassword()
    fun onPasswordAccepted()
    fun hideNewPasswordError()
    fun onMigrationNewPasswordDetailedError(details: String)
    fun onMigrationNewPasswordNetworkError()
    fun onMigrationNewPasswordFailedCodeInvalid()
    fun onMigrationNewPasswordFailedCodeExpired()
    fun onMigrationNewPasswordUnexpectedError()
    fun showNetworkError()
    fun showUnexpectedError()

    /**
     * The activity calls this when asked to show the SyncStarted step, in place of showing a
     * fragment.
     */
    fun onSetupFinished()
    fun onCheckingSetupCancel()
}
