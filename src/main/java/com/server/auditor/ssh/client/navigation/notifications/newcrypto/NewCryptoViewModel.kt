/*
 * Runs a multi-screen flow that moves an account onto a new encryption scheme. Screens attach
 * their view here, and each attach clears every other sub-view first, so at most one sub-view is
 * held at a time; navigation goes through NewCryptoRouter against the main view. Four interactors
 * (breach and strength checks, code resend, migration, setup check) report back through the
 * callback interfaces this class implements, and those callbacks drive whichever view is attached.
 * The typed code, the encoded password bytes and the terms flag persist in passwordState across
 * screens and feed the migration calls and the submit button. attachMainView must run before any
 * navigation, because the router calls use the late-initialised main view.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.interactor.NewCryptoCheckingSetupInteractor
import com.server.auditor.ssh.client.app.interactor.NewCryptoMigrationInteractor
import com.server.auditor.ssh.client.app.interactor.HibpInteractor
import com.server.auditor.ssh.client.app.interactor.StaleItemsInteractor
import com.server.auditor.ssh.client.app.repo.ApiKeyStore
import com.server.auditor.ssh.client.app.repo.InvalidateSyncDBRepo
import com.server.auditor.ssh.client.app.repo.NewCryptoCheckingSetupRepo
import com.server.auditor.ssh.client.app.repo.PasswordApiRepository
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.app.repo.StorageStatus
import com.server.auditor.ssh.client.app.repo.NewCryptoCodeTimerRepo
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.i.keycheck.KeyValidator
import com.server.auditor.ssh.client.repositories.AvoAnalyticsTracker
import com.server.auditor.ssh.client.repositories.ClearRemoteHistoryRepo
import com.server.auditor.ssh.client.repositories.FetchKeySetApiRepository
import com.server.auditor.ssh.client.repositories.FullSyncRunner
import com.server.auditor.ssh.client.repositories.HistorySyncRetriever
import com.server.auditor.ssh.client.repositories.HistorySyncStarter
import com.server.auditor.ssh.client.sync.encryption.EncryptionSchemaProvider
import com.server.auditor.ssh.client.sync.team.TeamOwnerStorage
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Arrays
import java.util.Locale

/**
 * The interactors below are built with this instance as their callback, so their results arrive as
 * the override methods in this class, while the screens call in through NewCryptoPresenter.
 */
class NewCryptoViewModel : ViewModel(),
    NewCryptoPresenter,
    HibpInteractor.HibpCallback,
    StaleItemsInteractor.Callback,
    NewCryptoMigrationInteractor.MigrationCallback,
    NewCryptoCheckingSetupInteractor.Callback2 {

    /**
     * Every screen change goes through this router and takes mainView, so it needs attachMainView
     * to have run first.
     */
    private val router = NewCryptoRouter()

    /**
     * Set only in attachMainView; reading it earlier throws UninitializedPropertyAccessException,
     * which any navigate call before that would trigger.
     */
    private lateinit var mainView: NewCryptoPresenter.MainView

    /**
     * Every call on these views uses a safe call, so an interactor callback that arrives after its
     * screen was cleared does nothing.
     */
    private var cryptoView: NewCryptoPresenter.CryptoView? = null
    private var passwordView: NewCryptoPresenter.PasswordView? = null

    private var updateDevicesView: NewCryptoPresenter.UpdateDevicesView? = null
    private var updateMembersView: NewCryptoPresenter.UpdateMembersView? = null
    private var staleDevicesView: NewCryptoPresenter.StaleDevicesView? = null
    private var passwordCheckView: NewCryptoPresenter.PasswordCheckView? = null
    private var setupView: NewCryptoPresenter.SetupView? = null

    /**
     * Records analytics events as the setup, simple, password and forgot-password screens attach.
     */
    private val cryptoStateTracker: AvoAnalyticsTracker =
        AvoAnalyticsTracker(AnalyticsTracker.getInstance())
    /**
     * Computes password strength and breach results on the IO dispatcher and reports them through
     * the HibpCallback methods further down.
     */
    private val passwordInteractor =
        HibpInteractor(this, AppServices.ioDispatcher)
    /**
     * Sends and resends the verification code; the migration error callbacks pass it a
     * verification result number to act on.
     */
    private val resendHandler =
        StaleItemsInteractor(
            this,
            PasswordApiRepository(
                AppServices.appConfig,
                AppServices.ioDispatcher,
                AppServices.gson
            ),
            NewCryptoCodeTimerRepo(AppServices.mainDispatcher)
        )
    /**
     * Performs the migration itself; attachMainView sets its currentUserId before any migration
     * call can start.
     */
    private val migrationHandler =
        NewCryptoMigrationInteractor(
            this,
            SrpClientSession(),
            AppServices.accountSettings,
            ApiKeyStore(
                AppSettings.getInstance().keyValueStorage,
                AppSettings.getInstance()
            ),
            AppServices.syncManager,
            AppServices.localDataSource,
            AppServices.syncHelper,
            AppServices.sessionManager,
            AppServices.exportManager,
            AppServices.migrationRepository,
            InvalidateSyncDBRepo(
                Dispatchers.IO,
                ServiceLocator.getInstance().groupDb,
                ServiceLocator.getInstance().hostsDb,
                ServiceLocator.getInstance().sshConfigDb,
                ServiceLocator.getInstance().telnetConfigDb,
                ServiceLocator.getInstance().identityDb,
                ServiceLocator.getInstance().sshKeyDb,
                ServiceLocator.getInstance().proxyDb,
                ServiceLocator.getInstance().snippetDb,
                ServiceLocator.getInstance().portKnockingDb,
                ServiceLocator.getInstance().pfRulesDb,
                ServiceLocator.getInstance().tagDb,
                ServiceLocator.getInstance().knownHostsDb
            ),
            FullSyncRunner(ServiceLocator.getInstance().syncServiceHelper),
            ClearRemoteHistoryRepo(AppServices.appConfig, AppServices.ioDispatcher),
            HistorySyncStarter(ServiceLocator.getInstance().syncServiceHelper),
            NewCryptoCodeTimerRepo(AppServices.mainDispatcher),
            AppServices.keyValueGsonStore,
            EncryptionHelper(),
            ErrorReporter.INSTANCE,
            StorageStatus(AppSettings.getInstance())
        )
    /**
     * Runs the post-migration setup check started from runCheckingSetup; its outcome comes back
     * through this class's callbacks.
     */
    private val setupHandler =
        NewCryptoCheckingSetupInteractor(
            this,
            NewCryptoCheckingSetupRepo(AppServices.appConfig, AppServices.ioDispatcher),
            TeamOwnerStorage(AppSettings.getInstance().insensitiveKeyValueRepository),
            EncryptionSchemaProvider(AppSettings.getInstance().insensitiveKeyValueRepository),
            FullSyncRunner(ServiceLocator.getInstance().syncServiceHelper),
            HistorySyncRetriever(ServiceLocator.getInstance().syncServiceHelper),
            FetchKeySetApiRepository(AppServices.appConfig, AppServices.ioDispatcher),
            KeyValidator(AppSettings.getInstance())
        )

    /**
     * Shared by every screen: password holds the text from onCodeEntered, encodedPassword holds
     * the bytes from onPasswordEdit, and termsAccepted is toggled by the mark and unmark
     * callbacks.
     */
    private val passwordState = PasswordState()

    /**
     * Kept because stale results arrive before the setup view exists; showStaleItems stores them
     * and attachSetupView reads them.
     */
    private var staleDevices: List<StaleDeviceObject> = emptyList()
    private var staleMembers: List<StaleMemberObject> = emptyList()

    /**
     * Kept so that a rerun or onCheckingSetupCancel can cancel a check that is still running.
     */
    private var checkSetupJob: Job? = null
    /**
     * Read by navigateToScreen; true only while the setup screen is attached.
     */
    private var isShowingSetup: Boolean = false

    /**
     * Setting isShowingSetup makes navigateToScreen send a back action to the setup screen. Each
     * stale section is shown only when its list has entries: devices [A] with members [] shows the
     * device section and hides the member section.
     */
    override fun attachSetupView(view: NewCryptoPresenter.SetupView) {
        cryptoStateTracker.trackSuccess()
        clearViews()
        setupView = view
        isShowingUpdate = false
        isShowingSetup = true
        isShowingDialog = false
        setupView?.initView()

        if (staleDevices.isEmpty()) {
            view.hideStaleDevices()
        } else {
            view.setStaleDevices(staleDevices)
            view.showStaleDevices()
        }
        if (staleMembers.isEmpty()) {
            view.hideStaleMembers()
        } else {
            view.setStaleMembers(staleMembers)
            view.showStaleMembers()
        }
    }

    /**
     * The success animation in onStaleDevicesFound and onStaleObjectsFound targets this view.
     */
    override fun attachStaleDevicesView(view: NewCryptoPresenter.StaleDevicesView) {
        clearViews()

        this.staleDevicesView = view
        view.initViews()
    }

    /**
     * Only these three views are dropped here; the other view fields stay set until the next
     * attach calls clearViews.
     */
    override fun navigateBack() {
        updateDevicesView = null
        cryptoView = null
        passwordView = null
        router.navigateTo(mainView, NewCryptoNavigation.Back)
    }

    override fun navigateToSettings() {
        updateDevicesView = null
        cryptoView = null
        router.navigateToSettings(mainView)
    }

    /**
     * Cancels the setup-check coroutine before leaving, so a result it reaches later is not
     * handled.
     */
    override fun onCheckingSetupCancel() {
        checkSetupJob?.cancel()
        router.navigateToSettings(mainView)
    }

    /**
     * Set to true only by showSyncStarted and never reset here, so after a sync starts,
     * navigateToScreen routes back to the password prompt for the rest of this view model's life.
     */
    private var wasPasswordReset: Boolean = false
    private var isShowingUpdate: Boolean = false
    private var isShowingDialog: Boolean = false
    /**
     * True from showPasswordPrompt or showProgressDialog until a result, error or hide callback
     * clears it; navigateToScreen blocks back navigation while it is true.
     */
    private var isProcessing: Boolean = false

    override fun navigateToPasswordPrompt() {
        router.navigateToPasswordPrompt(mainView)
    }

    override fun navigateToNext() {
        router.navigateTo(mainView, NewCryptoNavigation.Next)
    }

    override fun navigateToStart() {
        router.openScreen(mainView, NewCryptoNavigation.Start)
    }

    /**
     * Clears isShowingUpdate along with the view, so the next back action is no longer sent to
     * settings.
     */
    override fun clearDevicesView() {
        updateDevicesView = null
        isShowingUpdate = false
    }

    override fun clearPasswordSetupView() {
        passwordView = null
    }

    /**
     * The view is only initialised; no reference to it is kept.
     */
    override fun attachSimpleView(view: NewCryptoPresenter.SimpleView) {
        cryptoStateTracker.trackBeforeYouProceed()
        clearViews()

        view.initView()
    }

    override fun attachAnyView(view: NewCryptoPresenter.AnyView) {
        clearViews()

        view.initView()
    }

    /**
     * Shared fallback for onUnknownError and onSetupError.
     */
    fun navigateToDevices() {
        updateDevicesView = null
        cryptoView = null
        router.navigateTo(mainView, NewCryptoNavigation.Devices)
    }

    override fun onViewResumed() {
        mainView.refreshScreen()
    }

    override fun onCloseClick() {
        mainView.closeScreen()
    }

    override fun onUnknownError() {
        navigateToDevices()
    }

    /**
     * Cancels any earlier run so a repeated submit does not start two migrations. It passes the
     * launched coroutine's own scope, so work the handler starts in it is cancelled with the job.
     */
    override fun onContinueWithNewPassword() {
        continueNewPasswordJob?.cancel()
        continueNewPasswordJob = viewModelScope.launch {
            migrationHandler.startNewPasswordMigration(
                passwordState.password,
                passwordState.encodedPassword,
                this
            )
        }
    }

    /**
     * Resets the resend controls and marks the entered code as invalid.
     */
    override fun showMigrationComplete() {
        cryptoView?.hideResendProgress()
        cryptoView?.showCodeInvalid()
        cryptoView?.enableResendButton()
    }

    override fun showCodeExpiredError() {
        cryptoView?.hideResendProgress()
        cryptoView?.showCodeExpired()
        cryptoView?.enableResendButton()
    }

    override fun onPasswordAccepted() {
        cryptoView?.disableNavigation()
    }

    /**
     * Unlocks the code screen, then reports -1 to resendHandler. The error callbacks use three
     * values: -1 for detailed, network and unexpected errors, 0 for an invalid code
     * (onMigrationNewPasswordFailedCodeInvalid) and 1 for an expired code
     * (onMigrationNewPasswordFailedCodeExpired).
     */
    override fun onMigrationNewPasswordDetailedError(details: String) {
        isProcessing = false

        cryptoView?.hideProgress()
        cryptoView?.enableInput()
        cryptoView?.enableNavigation()
        cryptoView?.showError(details)

        viewModelScope.launch {
            resendHandler.onCodeVerificationResult(-1)
        }
    }

    /**
     * The bytes are zero-filled before the array is dropped, so the old array no longer holds the
     * password. wasPasswordReset then makes later back actions open the password prompt.
     */
    override fun showSyncStarted() {
        Arrays.fill(passwordState.encodedPassword, 0.toByte())
        passwordState.encodedPassword = ByteArray(0)
        isProcessing = false

        wasPasswordReset = true

        router.replaceScreen(mainView, NewCryptoNavigation.SyncStarted)
    }

    /**
     * Same unlock and -1 report as the detailed error, but with the fixed network message.
     */
    override fun onMigrationNewPasswordNetworkError() {
        isProcessing = false
        cryptoView?.hideProgress()
        cryptoView?.enableInput()
        cryptoView?.enableNavigation()
        cryptoView?.showError(
            TermiusApplication.getTermiusAppContext().getString(
                R.string.new_crypto_network_error
            )
        )

        viewModelScope.launch {
            resendHandler.onCodeVerificationResult(-1)
        }
    }

    override fun onMigrationStarted() {
        passwordView?.hideError()
    }

    override fun hideNewPasswordError() {
        cryptoView?.hideError()
    }

    override fun onSetupError() {
        navigateToDevices()
    }

    /**
     * The flags are cleared so navigateToScreen no longer sends a back action to settings or setup
     * while the check screen is showing; runCheckingSetup starts only after the screen is
     * replaced.
     */
    override fun onSetupFinished() {
        updateDevicesView = null
        cryptoView = null
        router.replaceScreen(mainView, NewCryptoNavigation.CheckingSetup)
        isShowingUpdate = false
        isShowingSetup = false
        isShowingDialog = false
        runCheckingSetup()
    }

    /**
     * Shows no message here; the verification result 0 is left to resendHandler.
     */
    override fun onMigrationNewPasswordFailedCodeInvalid() {
        isProcessing = false

        cryptoView?.hideProgress()
        cryptoView?.enableInput()
        cryptoView?.enableNavigation()

        viewModelScope.launch {
            resendHandler.onCodeVerificationResult(0)
        }
    }

    /**
     * Marks a migration as running and locks every control on the password screen until a result
     * callback unlocks it.
     */
    override fun showPasswordPrompt() {
        isProcessing = true

        passwordView?.let {
            it.hideError()
            it.showProgress()
            it.disableContinueButton()
            it.disablePasswordInput()
            it.disableBackButton()
            it.disableForgotButton()
        }
    }

    /**
     * isShowingDialog makes navigateToScreen exit the flow on a back action.
     */
    override fun attachPasswordCheckView(view: NewCryptoPresenter.PasswordCheckView) {
        clearViews()

        this.passwordCheckView = view
        isShowingUpdate = false
        isShowingSetup = false
        isShowingDialog = true
        view.initView()
    }

    /**
     * Unlike the locked, network and unexpected variants, this one does not re-enable the continue
     * and forgot buttons.
     */
    override fun showErrorMessage(message: String) {
        isProcessing = false

        passwordView?.hideProgress()
        passwordView?.enablePasswordInput()
        passwordView?.enableBackButton()
        passwordView?.showError(message)
    }

    override fun clearPasswordView() {
        cryptoView = null
    }

    /**
     * Reports result 1 (expired code) to resendHandler after unlocking the screen.
     */
    override fun onMigrationNewPasswordFailedCodeExpired() {
        isProcessing = false

        cryptoView?.hideProgress()
        cryptoView?.enableInput()
        cryptoView?.enableNavigation()
        viewModelScope.launch {
            resendHandler.onCodeVerificationResult(1)
        }
    }

    /**
     * Unlocks every password-screen control and shows the invalid-password text.
     */
    override fun showLockedMessage() {
        isProcessing = false

        passwordView?.hideProgress()
        passwordView?.enablePasswordInput()
        passwordView?.enableBackButton()
        passwordView?.enableContinueButton()
        passwordView?.enableForgotButton()
        passwordView?.showError(
            TermiusApplication.getTermiusAppContext().getString(
                R.string.new_crypto_migration_invalid_password
            )
        )
    }

    override fun showNetworkError() {
        isProcessing = false

        passwordView?.hideProgress()
        passwordView?.enablePasswordInput()
        passwordView?.enableBackButton()
        passwordView?.enableContinueButton()
        passwordView?.enableForgotButton()
        passwordView?.showError(
            TermiusApplication.getTermiusAppContext().getString(
                R.string.new_crypto_network_error
            )
        )
    }

    override fun showUnexpectedError() {
        isProcessing = false

        passwordView?.hideProgress()
        passwordView?.enablePasswordInput()
        passwordView?.enableBackButton()
        passwordView?.enableContinueButton()
        passwordView?.enableForgotButton()
        passwordView?.showError(
            TermiusApplication.getTermiusAppContext().getString(
                R.string.new_crypto_migration_unexpected_error
            )
        )
    }

    override fun onMigrationNewPasswordUnexpectedError() {
        isProcessing = false

        cryptoView?.hideProgress()
        cryptoView?.enableInput()
        cryptoView?.enableNavigation()
        cryptoView?.showError(
            TermiusApplication.getTermiusAppContext().getString(
                R.string.new_crypto_migration_unexpected_error
            )
        )
        viewModelScope.launch {
            resendHandler.onCodeVerificationResult(-1)
        }
    }

    override fun showSendError(message: String) {
        cryptoView?.hideResendProgress()
        cryptoView?.showResendError(message)
        cryptoView?.enableResendButton()
    }

    /**
     * Shows the progress bar on each update as well, so a bar that was hidden appears with the
     * first value.
     */
    override fun onProgressChanged(progress: Int) {
        cryptoView?.showProgressBar()
        cryptoView?.setProgress(progress)
    }

    override fun onProgressFinished() {
        cryptoView?.showProgressBar()
        cryptoView?.showProgressCompleted()
    }

    //Handle changes of password text and validating entered password
    override fun onPasswordStrength(strength: Strength) {
        cryptoView?.showPasswordStrength(strength)
    }

    /**
     * An empty warning string hides the warning instead of showing a blank one.
     */
    override fun onPasswordWarning(warning: String) {
        if (warning.isNotEmpty()) {
            cryptoView?.showWarning(warning)
        } else {
            cryptoView?.hideWarning()
        }
    }

    /**
     * Only the first two suggestions are shown: a list of three shows items 0 and 1, and a list of
     * one shows item 0 and leaves the second slot as it was.
     */
    override fun onPasswordSuggestions(suggestion: List<String>) {
        if (suggestion.isEmpty()) {
            cryptoView?.hideFirstSuggestion()
            cryptoView?.hideSecondSuggestion()
        } else {
            cryptoView?.showFirstSuggestion(suggestion[0])
            if (suggestion.size > 1) {
                cryptoView?.showSecondSuggestion(suggestion[1])
            }
        }
    }

    /**
     * The terms flag is one of the four conditions in refreshSubmitButton, so the button is
     * re-evaluated at once.
     */
    override fun onPasswordMarked() {
        passwordState.termsAccepted = true
        refreshSubmitButton()
    }

    override fun onPasswordUnmarked() {
        passwordState.termsAccepted = false
        refreshSubmitButton()
    }

    override fun onDialogDismiss() {
        cryptoView?.hideHibpResult()
    }

    private var continueNewPasswordJob: Job? = null
    private var continuePasswordJob: Job? = null
    private var hibpCheckJob: Job? = null

    override fun onNewPasswordShown() {
        cryptoView?.hideKeyboard()
    }

    /**
     * With no stale devices the success state plays. The two coroutines start together, so the
     * button hides at 0.8 s and the screen goes back at 1.5 s; both are cancelled if the view
     * model is cleared.
     */
    override fun onStaleDevicesFound(devicesList: List<StaleDeviceObject>) {
        if (devicesList.isNotEmpty()) {
            showStaleItems(devicesList, emptyList())
        } else {
            staleDevicesView?.animateFullProgress()
            staleDevicesView?.showSuccessCheckMark()
            viewModelScope.launch {
                delay(800)
                staleDevicesView?.hideDoItLaterButton()
            }
            viewModelScope.launch {
                delay(1500)
                navigateBack()
            }
        }
    }

    /**
     * Stale items are shown when either list has entries; only when both are empty does the same
     * 0.8 s and 1.5 s success sequence run.
     */
    override fun onStaleObjectsFound(
        devicesList: List<StaleDeviceObject>,
        membersList: List<StaleMemberObject>
    ) {
        if (devicesList.isNotEmpty() || membersList.isNotEmpty()) {
            showStaleItems(devicesList, membersList)
        } else {
            staleDevicesView?.animateFullProgress()
            staleDevicesView?.showSuccessCheckMark()
            viewModelScope.launch {
                delay(800)
                staleDevicesView?.hideDoItLaterButton()
            }
            viewModelScope.launch {
                delay(1500)
                navigateBack()
            }
        }
    }

    /**
     * isShowingUpdate makes navigateToScreen send a back action to settings.
     */
    override fun attachUpdateDevicesView(view: NewCryptoPresenter.UpdateDevicesView) {
        clearViews()

        updateDevicesView = view
        isShowingUpdate = true
        isShowingSetup = false
        isShowingDialog = false
        updateDevicesView?.initView()
    }

    /**
     * isShowingDialog makes navigateToScreen exit the flow on a back action.
     */
    override fun attachMembersView(view: NewCryptoPresenter.UpdateMembersView) {
        clearViews()

        this.updateMembersView = view
        isShowingUpdate = false
        isShowingSetup = false
        isShowingDialog = true
        updateMembersView?.initView()
    }

    override fun onRetry() {
        cryptoView?.retry()
    }

    /**
     * Restores the resend button so the user can retry after the network message.
     */
    override fun onNetworkError() {
        cryptoView?.hideResendProgress()
        cryptoView?.showResendError(
            TermiusApplication.getTermiusAppContext().getString(
                R.string.new_crypto_network_error
            )
        )
        cryptoView?.enableResendButton()
    }

    /**
     * The order of the checks matters. Update goes to settings, then setup goes to the setup
     * screen. Otherwise, with no dialog and a migration running, nothing happens unless a reset
     * already happened, in which case the password prompt opens. Every other case exits; an
     * attached dialog always exits, even while processing.
     */
    override fun navigateToScreen() {
        if (isShowingUpdate) {
            router.navigateToSettings(mainView)
        } else if (isShowingSetup) {
            router.navigateToSetup(mainView)
        } else if (!isShowingDialog && (isProcessing || wasPasswordReset)) {
            // While a migration is running nothing happens unless the password was already reset
            if (wasPasswordReset) router.navigateToPasswordPrompt(mainView)
        } else {
            router.exit(mainView)
        }
    }

    // STALE
    fun showStaleItems(
        devicesList: List<StaleDeviceObject>,
        membersList: List<StaleMemberObject>
    ) {
        // Stored for attachSetupView, which renders the lists once the stale-items screen
        // attaches.
        this.staleDevices = devicesList
        this.staleMembers = membersList
        updateDevicesView = null
        cryptoView = null
        router.navigateTo(mainView, NewCryptoNavigation.StaleItems)
    }

    /**
     * Uses only the encoded bytes; cancels a previous run so a repeated submit does not start a
     * second migration.
     */
    override fun onContinueWithPassword() {
        continuePasswordJob?.cancel()
        continuePasswordJob = viewModelScope.launch {
            migrationHandler.startEnterPasswordMigration(passwordState.encodedPassword, this)
        }
    }

    /**
     * Must be the first call, because it sets mainView. When the router has no state to restore,
     * the password state and views are reset and the Initial screen replaces the current one;
     * termsAccepted is left as it was.
     */
    override fun attachMainView(view: NewCryptoPresenter.MainView, accountId: Int) {
        clearViews()

        mainView = view
        migrationHandler.currentUserId = accountId
        if (!router.restoreState(view)) {
            passwordState.encodedPassword = ByteArray(0)
            passwordState.password = ""
            updateDevicesView = null

            passwordView = null
            cryptoView = null
            router.replaceScreen(mainView, NewCryptoNavigation.Initial)
        }
    }

    /**
     * Leaves mainView and the isShowing flags untouched; callers that need new flags set them
     * after this call.
     */
    private fun clearViews() {
        updateDevicesView = null
        staleDevicesView = null
        updateMembersView = null
        passwordCheckView = null
        setupView = null
        passwordView = null
        cryptoView = null
    }

    override fun onHelpClick() {
        cryptoView?.showHelp()
    }

    /**
     * The entered code is stored in passwordState.password. onContinueWithNewPassword passes it to
     * the migration, and onForgotPasswordViewCreated restores it into the code field.
     */
    override fun onCodeEntered(code: String) {
        passwordState.password = code
        refreshSubmitButton()
    }

    /**
     * The English locale keeps upper-casing independent of the device language. For example, " ab1
     * " becomes "AB1". The text is replaced only when it differs, so if the view reports the
     * replaced text back, the second call finds it unchanged and stops.
     */
    override fun onCodeChanged(code: String) {
        val temp = code.trim()
            .uppercase(Locale.ENGLISH)
        if (!TextUtils.equals(temp, code)) {
            cryptoView?.replaceCodeText(temp)
        }
    }

    override fun onCodeErrorCleared() {
        cryptoView?.clearCodeError()
    }

    override fun onResendCodeClick() {
        viewModelScope.launch {
            resendHandler.resendCode(this)
        }
    }

    /**
     * Cancels any strength or breach job still running, because both share hibpCheckJob.
     */
    override fun onHibpCheckClick() {
        cryptoView?.hideHibpResult()
        hibpCheckJob?.cancel()
        hibpCheckJob = viewModelScope.launch {
            passwordInteractor.checkBreach(passwordState.encodedPassword)
        }
    }

    /**
     * Enables submit directly, so a failed breach check does not keep the button disabled.
     */
    override fun onHibpCheckError() {
        cryptoView?.showWarning(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.hibp_checking_something_went_wrong)
        )
        cryptoView?.hideFirstSuggestion()
        cryptoView?.hideSecondSuggestion()
        cryptoView?.showHint()
        cryptoView?.hideHibpResult()
        cryptoView?.enableSubmitButton()
    }

    override fun onForgotPasswordClick() {
        cryptoView?.showForgotPasswordInfo()
    }

    override fun onPasswordHintClick() {
        cryptoView?.showHint()
    }

    //Handle changes of flow
    override fun onPasswordEdit(encodedPassword: ByteArray) {
        // The old bytes are zeroed before being replaced. The new array is held from here on and
        // will be zeroed on the next edit or when a sync starts.
        val tmp: ByteArray = passwordState.encodedPassword
        Arrays.fill(tmp, 0.toByte())

        passwordState.encodedPassword = encodedPassword
        if (encodedPassword.isEmpty()) {
            passwordView?.disableContinueButton()
        } else {
            passwordView?.enableContinueButton()
        }
        passwordView?.hideError()
        cryptoView?.hideError()
        // A strength estimate runs only while the code screen is attached; it reuses hibpCheckJob,
        // so typing cancels a running breach check.
        if (cryptoView != null) {
            hibpCheckJob?.cancel()
            hibpCheckJob = viewModelScope.launch {
                passwordInteractor.estimateStrength(
                    encodedPassword,
                    emptyList()
                )
            }
        }
    }

    override fun onPasswordSaved() {
        cryptoView?.showCodeSent()
        cryptoView?.enableResendButton()
    }

    /**
     * Drops the bytes and the password view, then opens setup.
     */
    override fun onPasswordReset() {
        passwordState.encodedPassword = ByteArray(0)
        passwordView = null

        router.navigateToSetup(mainView)
    }

    /**
     * Cancel replaces the current screen with the cancel screen, while onPasswordFlowClose exits
     * the flow; both clear the password state first.
     */
    override fun onPasswordFlowCancel() {
        passwordState.encodedPassword = ByteArray(0)
        passwordState.password = ""
        cryptoView = null
        router.replaceScreen(mainView, NewCryptoNavigation.Cancel)
    }

    override fun onPasswordFlowClose() {
        passwordState.encodedPassword = ByteArray(0)
        passwordState.password = ""
        cryptoView = null
        router.exit(mainView)
    }

    /**
     * The password field always starts empty; the continue button stays in whatever state
     * initViews leaves it until onPasswordEdit runs.
     */
    override fun attachPasswordView(view: NewCryptoPresenter.PasswordView) {
        cryptoStateTracker.trackEnterPassword()
        clearViews()

        cryptoView = null
        isShowingUpdate = false
        isShowingSetup = false
        isShowingDialog = false

        passwordView = view
        passwordView?.initViews()
        passwordView?.hideError()
        passwordView?.hideProgress()
        passwordView?.focusInputAndTriggerKeyboard()
        passwordView?.preFillPassword("")
    }

    /**
     * The submit button starts disabled until refreshSubmitButton finds all four conditions met. A
     * code is requested as soon as this screen attaches, and any code typed earlier is restored.
     */
    override fun onForgotPasswordViewCreated(view: NewCryptoPresenter.CryptoView) {
        cryptoStateTracker.trackForgotPassword()
        clearViews()

        cryptoView = view
        passwordView = null
        cryptoView?.initView()
        cryptoView?.disableSubmitButton()
        cryptoView?.setPasswordText("")
        cryptoView?.setCodeText(passwordState.password)
        viewModelScope.launch {
            resendHandler.resendCode(this)
        }
    }

    override fun onCodeError() {
        cryptoView?.hideResendProgress()
        cryptoView?.showCodeInvalid()
    }

    /**
     * Unlocks the code screen and shows the given message without reporting anything to
     * resendHandler.
     */
    override fun showThrottledMessage(message: String) {
        isProcessing = false

        cryptoView?.hideProgress()
        cryptoView?.enableInput()
        cryptoView?.enableNavigation()
        cryptoView?.showError(message)
    }

    override fun onAttemptsRemaining(attempts: Int) {
        cryptoView?.hideResendProgress()
        cryptoView?.showAttemptsLeft(attempts)
    }

    // The migration found the account already on the new encryption, or it cannot go on: the flow ends
    override fun onNewCryptoDetected() {
        finishMigration()
    }

    /**
     * Closes through onPasswordFlowClose, which clears the password state and exits the flow.
     */
    override fun finishMigration() {
        isProcessing = false
        onPasswordFlowClose()
    }

    override fun hideLoading() {
        isProcessing = false
        passwordView?.hideProgress()
        cryptoView?.hideProgress()
    }

    /**
     * Unlocks both the password screen and the code screen, whichever one is attached.
     */
    override fun hideProgressDialog() {
        isProcessing = false
        passwordView?.hideProgress()
        passwordView?.enablePasswordInput()
        passwordView?.enableBackButton()
        passwordView?.enableContinueButton()
        passwordView?.enableForgotButton()
        cryptoView?.hideProgress()
        cryptoView?.enableInput()
        cryptoView?.enableNavigation()
    }

    /**
     * Shows the same text on both screens and leaves isProcessing unchanged.
     */
    override fun showPasswordError() {
        val message = TermiusApplication.getTermiusAppContext().getString(
            R.string.new_crypto_migration_invalid_password
        )
        passwordView?.showError(message)
        cryptoView?.showError(message)
    }

    /**
     * Handled the same way as a detailed migration error, including the -1 result report.
     */
    override fun showServerError(message: String) {
        onMigrationNewPasswordDetailedError(message)
    }

    /**
     * Crypto errors and unknown errors share the unexpected-error path.
     */
    override fun showCryptoError() {
        onMigrationNewPasswordUnexpectedError()
    }

    override fun showUnknownError() {
        onMigrationNewPasswordUnexpectedError()
    }

    // Nothing of the account is left on the old encryption
    override fun onSetupComplete() {
        // Reuses the empty-list path: the success animation plays, then the flow goes back.
        onStaleObjectsFound(emptyList(), emptyList())
    }

    override fun onHibpCheckAvailable() {
        cryptoView?.showHibpCheck()
    }

    override fun onHibpCheckStarted() {
        cryptoView?.showHibpProgress()
    }

    override fun onHibpCheckFinished() {
        cryptoView?.hideHibpProgress()
    }

    override fun onHibpCheckCancelled() {
        cryptoView?.hideHibpResult()
    }

    override fun onPasswordBreached() {
        cryptoView?.showHibpResult()
    }

    override fun onPasswordNotBreached() {
        cryptoView?.hideHibpResult()
    }

    /**
     * Submit needs non-blank code text, encoded bytes and accepted terms. For example, "   "
     * passes isNotEmpty but fails isNotBlank, so the button stays disabled. onPasswordEdit does
     * not call this, so a change to the bytes only takes effect at the next code or terms change.
     */
    private fun refreshSubmitButton() {
        val hasPassword = passwordState.password.isNotEmpty()
        val hasEncodedPassword = passwordState.encodedPassword.isNotEmpty()
        val isPasswordValid = passwordState.password.isNotBlank()
        val termsAccepted = passwordState.termsAccepted

        if (hasPassword && isPasswordValid && hasEncodedPassword && termsAccepted) {
            cryptoView?.enableSubmitButton()
        } else {
            cryptoView?.disableSubmitButton()
        }
    }

    /**
     * Marks a migration as running and locks the code screen; a result, error or hide callback
     * undoes this.
     */
    override fun showProgressDialog() {
        isProcessing = true
        cryptoView?.let {
            it.disableNavigation()
            it.hideKeyboard()
            it.hideError()
            it.hideHibpResult()
            it.disableSubmitButton()
            it.showProgress()
            it.disableInput()
            it.hideWarning()
            it.hideFirstSuggestion()
            it.hideSecondSuggestion()
            it.setProgressMessage(
                TermiusApplication.getTermiusAppContext()
                    .getString(R.string.new_crypto_enabling_new_crypto)
            )
        }
    }

    /**
     * Cancels any earlier check so only one setup check runs at a time.
     */
    private fun runCheckingSetup() {
        checkSetupJob?.cancel()
        checkSetupJob = viewModelScope.launch {
            setupHandler.runSetupCheck()
        }
    }

    companion object
}
