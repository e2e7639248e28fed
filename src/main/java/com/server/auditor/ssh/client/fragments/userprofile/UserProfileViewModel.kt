/*
 * Connects a TeamDetailsView-backed user profile screen to the account session, sync settings
 * presenter, change-email and password-check interactors, and plan resolver. It builds each of
 * these in its initializer and hands itself over as their callback. Screen events start interactor
 * work in viewModelScope, and the interactors' callbacks come back here to be turned into view
 * calls. Two pieces of state are shared: the view, which attachDetailsView must set before any
 * member touches it, and subscriptionLiveData, whose SubscriptionPresenter value is supplied from
 * outside through getSubscriptionLiveData. onStart registers with the sync service helper and
 * onCleared unregisters.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.username.ChangeEmailApiRepo
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.auth.response.SrpAuthClient
import com.server.auditor.ssh.client.app.interactor.AccountSession
import com.server.auditor.ssh.client.app.interactor.ChangeEmailInteractor
import com.server.auditor.ssh.client.app.interactor.CheckPasswordInteractor
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl
import com.server.auditor.ssh.client.app.repo.ApiKeyStore
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.auth.SshServiceView
import com.server.auditor.ssh.client.auth.TeamDetailsView
import com.server.auditor.ssh.client.interactors.auth.ObtainSecurityTokenInteractor
import com.server.auditor.ssh.client.sync.settings.SubscriptionPlanResolver
import com.server.auditor.ssh.client.sync.encryption.SecurityTokenApiRepository
import com.server.auditor.ssh.client.sync.settings.SyncSettingsPresenter
import com.server.auditor.ssh.client.models.Account
import com.server.auditor.ssh.client.models.AccountInfo
import com.server.auditor.ssh.client.models.AnonymousAccount
import com.server.auditor.ssh.client.models.ErrorState
import com.server.auditor.ssh.client.models.ExpiredPremiumState
import com.server.auditor.ssh.client.models.FreePlanState
import com.server.auditor.ssh.client.models.FreeUserState
import com.server.auditor.ssh.client.models.OtherPlanState
import com.server.auditor.ssh.client.models.PeriodicAccountState
import com.server.auditor.ssh.client.models.SyncState
import com.server.auditor.ssh.client.models.TrialState
import com.server.auditor.ssh.client.subscription.SubscriptionPresenter
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.utils.DateFormatter
import com.server.auditor.ssh.client.utils.FeatureFlags
import com.server.auditor.ssh.client.utils.checkOnline
import kotlinx.coroutines.launch

/**
 * Implements every callback contract of the collaborators built below, so each of them calls
 * straight back into this one object.
 */
class UserProfileViewModel : ViewModel(),
    SshServiceView,
    AccountSession.SessionListener,
    ChangeEmailInteractor.Callback,
    CheckPasswordInteractor.Callback,
    SyncSettingsPresenter.Callback,
    SyncCallbackResultReceiver,
    SubscriptionPlanResolver.Callback {

    companion object

    /**
     * lateinit, so any member that reaches view before attachDetailsView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: TeamDetailsView
    /**
     * Remembers the LiveData currently observed so that observeUserAccount can detach it before
     * subscribing to a new one; it stays null until the first observe.
     */
    private var accountLiveData: LiveData<Account>? = null
    private val accountRepository: AccountSession
    private val syncController: SyncSettingsPresenter
    /**
     * Every reader of this value checks for null first and either does nothing or falls to an else
     * branch until a presenter has been posted.
     */
    private val subscriptionLiveData = MutableLiveData<SubscriptionPresenter>()
    private val accountActions: ChangeEmailInteractor
    private val passwordValidator: CheckPasswordInteractor
    private val subscriptionPurchaser: SubscriptionPlanResolver

    /**
     * Each collaborator gets `this` as its callback, so results land in this class's overrides.
     * The change-email and password-check paths each get their own newly constructed
     * ObtainSecurityTokenInteractor, SrpAuthClient and SrpClientSession.
     */
    init {
        accountRepository = UserAccountInteractorImpl(
            AppSettings.getInstance().insensitiveKeyValueRepository,
            AppSettings.getInstance().keyValueStorage,
            AppSettings.getInstance(),
            this
        )
        syncController = SyncSettingsPresenter(
            AppSettings.getInstance(),
            AppSettings.getInstance().insensitiveKeyValueRepository,
            this
        )
        subscriptionPurchaser = SubscriptionPlanResolver(this)
        accountActions = ChangeEmailInteractor(
            SecurityTokenApiRepository(AppServices.appConfig, AppServices.ioDispatcher),
            ObtainSecurityTokenInteractor(
                SrpAuthClient(),
                SrpClientSession()
            ),
            ChangeEmailApiRepo(
                AppServices.appConfig,
                AppServices.ioDispatcher
            ),
            AppSettings.getInstance(),
            AppSettings.getInstance().keyValueStorage,
            this
        )
        passwordValidator = CheckPasswordInteractor(
            AppServices.syncHelper,
            ObtainSecurityTokenInteractor(
                SrpAuthClient(),
                SrpClientSession()
            ),
            IsLoggedInFunction,
            ApiKeyStore(
                AppSettings.getInstance().keyValueStorage,
                AppSettings.getInstance()
            ),
            this
        )
    }

    /**
     * Safe to call repeatedly, as reloadAccountData and closeSession do: the previous LiveData's
     * observers for this lifecycle owner are removed first, so account changes are not delivered
     * once per earlier call.
     */
    private fun observeUserAccount() {
        accountLiveData?.removeObservers(view.lifecycleOwner)
        // observeAccount is asked for a fresh LiveData on every call, which is why the old one
        // must be detached above rather than reused.
        val liveData = accountRepository.observeAccount()
        liveData.observe(view.lifecycleOwner) { onUserAccountChanged(it) }
        accountLiveData = liveData
    }

    /**
     * A null account is ignored. Otherwise view.onRetry runs first and the concrete account type
     * then chooses the display, with the first matching is-branch winning.
     */
    private fun onUserAccountChanged(account: Account?) {
        if (account != null) {
            timber.log.Timber.d("on observe user account is $account")
            view.onRetry()
            when (account) {
                is PeriodicAccountState -> {
                    view.showDeleteSuccess()
                    with(account) {
                        view.showSubscriptionInfo(
                            isProModeActive,
                            timeToRenewal,
                            hoursToRenewal,
                            minutesToRenewal,
                            percent
                        )
                    }
                }
                is TrialState -> {
                    view.showDeleteSuccess()
                    with(account) {
                        view.updateSubscriptionInfo(
                            isProModeActive,
                            timeToRenewal,
                            hoursToRenewal,
                            minutesToRenewal,
                            percent
                        )
                        // Only a trial with a non-empty team name shows that name through
                        // showNameError and then leaves the screen. For example, teamName "" keeps
                        // the user on the screen with just the updated subscription info.
                        if (teamName.isNotEmpty()) {
                            view.showNameError(teamName)
                            view.onBackPressed()
                        }
                    }
                }
                is ExpiredPremiumState -> {
                    view.showDeleteSuccess()
                    view.showPortInfo(account)
                }
                is SyncState -> {
                    // A new FeatureFlags is read on each update. When the flag is on, the nested
                    // account and its teamTrialState are shown together; when it is off, only the
                    // nested account's renewal figures are shown.
                    if (FeatureFlags().isTeamTrialSubscriptionDetectionEnabled) {
                        with(account) {
                            view.showHostAndIdentity(this.account, teamTrialState)
                            view.hideCredentials()
                        }
                    } else {
                        with(account) {
                            view.showSubscriptionInfo(
                                this.account.isProModeActive,
                                this.account.timeToRenewal,
                                this.account.hoursToRenewal,
                                this.account.minutesToRenewal,
                                this.account.percent
                            )
                        }
                    }
                }
                is OtherPlanState -> {
                    view.showHostDetails(account)
                }
                is AccountInfo -> {
                    view.showKeyData(account)
                }
                is ErrorState -> {
                    view.showIdentityInfo(account)
                }
                is FreePlanState -> {
                    view.showDeleteSuccess()
                    view.onRetry()
                    view.showSaveProgress()
                }
                is FreeUserState -> {
                    view.showDeleteSuccess()
                }
                is AnonymousAccount -> {
                    // Nothing to show for an anonymous account.
                }
            }
        }
    }

    /**
     * Maps a count to a pair of color resources: 1 gives white on light grey 2, 0 gives dark grey
     * 1 on light grey 2, and every other value, such as 3 or -1, gives white on white 4.
     */
    override fun applyTheme(countSync: Int) {
        when(countSync) {
            1 -> view.setSelection(R.color.palette_white, R.color.palette_light_grey_2)
            0 -> view.setSelection(R.color.palette_dark_grey_1,R.color.palette_light_grey_2)
            else -> view.setSelection(R.color.palette_white, R.color.palette_white_4)
        }
    }

    /**
     * Like onIncorrectPassword, onLimitReached, onUnknownError and onNoNetwork, it hides the sync
     * progress before showing the message so that the spinner does not stay over the error.
     */
    override fun onError(message: String) {
        view.hideSyncProgress()
        view.showMessage(message)
    }

    /**
     * Shows the login progress text right away. launch returns immediately, so the interactor's
     * outcome reaches the view only later, through the callbacks.
     */
    override fun changeEmail(newEmail: String, encodedPassword: ByteArray) {
        view.showUsername(
            TermiusApplication.getTermiusAppContext().getString(R.string.progressdialog_login)
        )
        viewModelScope.launch {
            accountActions.changeEmail(newEmail, encodedPassword)
        }
    }

    /**
     * Must run before anything else touches view. A second call simply replaces the view, and the
     * LiveData observer stays bound to the old view's lifecycleOwner until observeUserAccount runs
     * again.
     */
    override fun attachDetailsView(userProfileScreenView: TeamDetailsView) {
        view = userProfileScreenView
    }

    override fun onIncorrectPassword() {
        view.hideSyncProgress()
        view.showMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.new_crypto_migration_invalid_password)
        )
    }

    override fun showConnecting() {
        view.hideTitle()
    }

    fun openSecuritySettings() {
        view.openSecuritySettings()
    }

    override fun hideConnecting() {
        syncController.enableKeysAndPasswordsSync()
    }

    /**
     * Closes the password dialog and picks a branch from the stored "settings_two_factor_enabled"
     * flag. A missing key reads as false, so the token goes to showEnable2faDialog. Only a stored
     * true routes it to showTagName.
     */
    override fun onTokenReceived(token: String) {
        view.hideSyncProgress()
        view.closePasswordDialog()
        if (AppSettings.getInstance().insensitiveKeyValueRepository
                .getBoolean("settings_two_factor_enabled", false)
        ) {
            view.showTagName(token)
        } else {
            view.showEnable2faDialog(token)
        }
    }

    override fun showReconnecting() {
        view.hideDeleteDialog()
    }

    /**
     * Loading is switched off first. selectedSku is read before launch, so the resolver gets the
     * SKU as it was at click time. With no presenter, only the loading change happens.
     * onPlanTypeResolved later forwards the resolver's answer to onPlanResolved.
     */
    fun onRestoreSubscriptionsButtonClicked() {
        view.setLoading(false)
        subscriptionLiveData.value?.run {
            val sku = selectedSku
            viewModelScope.launch {
                subscriptionPurchaser.resolvePlanType(sku)
            }
        }
    }

    /**
     * The yearly price decides whether plan prices are shown. For example, getPrice("yearly")
     * returning "" skips showCredentials but still shows the renew dialog. Without a presenter,
     * only the keyboard hint is shown.
     */
    override fun onDisconnected() {
        val api = subscriptionLiveData.value
        if (api != null) {
            val hasOld = !TextUtils.isEmpty(api.getPrice("yearly"))
            if (hasOld) {
                val monthPrice = api.getFormattedPrice("monthly")
                val yearPrice = api.getFormattedPrice("yearly")
                val saveTitle = api.getSavingsText(monthPrice, yearPrice)
                view.showCredentials(monthPrice, yearPrice, saveTitle)
            }
            view.showRenewDialog()
        } else {
            view.showKeyboardHint()
        }
    }

    /**
     * Launching on viewModelScope runs the view call on the main dispatcher, so a callback that
     * arrives on another thread still touches the view on the main thread. requestCode and the
     * email result handlers rely on the same thing.
     */
    override fun onChangePasswordButtonClicked() {
        viewModelScope.launch {
            view.showChangePasswordScreen()
        }
    }

    override fun onLogoutClicked() {
        view.showDiscardDialog()
    }

    override fun onSessionStarted() {
        view.hideDeleteDialog()
    }

    fun requestCode() {
        viewModelScope.launch {
            view.showRequestCodeDialog()
        }
    }

    override fun onStop() {
        view.showChangePasswordDialog()
    }

    /**
     * Undoes the addListener done in onStart, so the sync service helper no longer calls back into
     * this cleared object.
     */
    override fun onCleared() {
        ServiceLocator.getInstance().syncServiceHelper.removeListener(this)
        super.onCleared()
    }

    override fun onLimitReached() {
        view.hideSyncProgress()
        view.showMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.outdated_app_error_message)
        )
    }

    /**
     * A logged-in user gets the close confirmation. Anyone else is sent to the fixed tab index
     * 114.
     */
    override fun onSessionClosed() {
        if (AppSettings.getInstance().isLoggedIn) {
            view.showCloseConfirm()
        } else {
            view.showTabIndex(114)
        }
    }

    override fun showPasswordPrompt() {
        view.showDeleteDialog()
    }

    override fun hidePasswordPrompt() {
        syncController.updateTeamOwnerState()
    }

    fun openTermiusStorageFlow() {
        view.openTermiusStorageFlow()
    }

    override fun onAuthFailed() {
        view.hideDeleteDialog()
    }

    override fun showHostKeyWarning() {
        syncController.updateAccountState()
        syncController.updateAccountActions()
        syncController.updateTwoFactorAuthState()
    }

    fun openStorageSetup() {
        view.showSaveSuccess()
    }

    /**
     * Fills the change-email form with the current email and two empty error strings, which is the
     * clean counterpart of onChangeEmailBadRequest.
     */
    fun onOnCurrentEmailForChangeResult(email: String) {
        viewModelScope.launch {
            view.showServerDetails(email, "", "")
        }
    }

    fun openKeysSetup() {
        view.showTabIndex(105)
    }

    /**
     * Inside run, token, selectedSku, onSubscribeClicked and onSubscriptionSelected all belong to
     * the presenter. Both values must be non-empty; then "old" subscribes and any other period is
     * passed on as the selection. For example, token "" takes the else branch, which hides import
     * progress and turns loading back on after the restore click turned it off.
     */
    fun onPlanResolved(subscriptionPeriod: String) {
        subscriptionLiveData.value?.run {
            val tokenPlan: String = token
            val subscriptionPlan = selectedSku

            if (!TextUtils.isEmpty(tokenPlan) && !TextUtils.isEmpty(subscriptionPlan)) {
                when (subscriptionPeriod) {
                    "old" -> onSubscribeClicked()
                    else -> onSubscriptionSelected(subscriptionPeriod)
                }
            } else {
                view.hideImportProgress()
                view.setLoading(true)
            }
        }
    }

    override fun showHostNotFound() {
        view.hideValidationError()
        view.showNetworkError()
    }

    fun onReloadDataFeatureIsAvailable() {
        viewModelScope.launch {
            syncController.updateKeysAndPasswordsSyncState()
        }
    }

    override fun clearTerminal() {
        syncController.updateTeamState()
    }

    fun openTwoFactorCheck() {
        view.openTwoFactorCheck()
    }

    fun onChangeUsernameSuccessful() {
        viewModelScope.launch {
            view.hideKeyboard()
            view.hideDiscardDialog()
        }
    }

    /**
     * Passes the flag straight to reloadAllData. openSyncKeysAndPasswords always calls this with
     * false.
     */
    override fun setKeepAlive(needKeepAlive: Boolean) {
        ServiceLocator.getInstance().syncServiceHelper.reloadAllData(needKeepAlive)
    }

    /**
     * Re-subscribes to a fresh account LiveData, which has the same effect as reloadAccountData.
     */
    override fun closeSession() {
        observeUserAccount()
    }

    override fun onTerminalReady() {
        view.setEditable(false)
        view.setSaveEnabled(false)
        view.showReloadDialog()
    }

    fun openSyncOptions() {
        view.hideSyncProgress()
    }

    /**
     * Acts only on an initialized presenter. With no token and a monthly price, it selects
     * "monthly". With a token, it triggers save. With neither, nothing happens.
     */
    override fun showCopyDialog() {
        val subscription = subscriptionLiveData.value
        if (subscription != null) {
            if (subscription.isInitialized) {
                val noKey = TextUtils.isEmpty(subscription.token)
                val hasMonthly = !TextUtils.isEmpty(subscription.getPrice("monthly"))

                if (noKey && hasMonthly) {
                    subscription.onSubscriptionSelected("monthly")
                } else if (!noKey) {
                    view.onSaveClicked()
                }
            }
        }
    }

    /**
     * Hides the keyboard before redisplaying the form, so the field-level error messages are not
     * hidden behind it.
     */
    fun onChangeEmailBadRequest(
        email: String,
        emailErrorMessage: String,
        passwordErrorMessage: String
    ) {
        viewModelScope.launch {
            view.hideKeyboard()
            view.showServerDetails(email, emailErrorMessage, passwordErrorMessage)
        }
    }

    fun getSubscriptionLiveData(): MutableLiveData<SubscriptionPresenter> {
        return subscriptionLiveData
    }

    override fun onResume() {
        view.showSyncError()
    }

    override fun setSyncInProgress(otpRequired: Boolean) {
        checkOnline(UserProfileSyncFunction(otpRequired))
    }

    override fun onRetry() {
        view.showConnectionError()
    }

    fun reloadAccountData() {
        observeUserAccount()
    }

    /**
     * Three outcomes: in progress, never synced (lastTime empty), or a formatted last-sync date.
     * Only the last one re-enables editing and saving, which undoes the disabling done by onPause,
     * setEchoEnabled and onTerminalReady.
     */
    override fun showLastSyncDate(inProgress: Boolean, lastTime: String) {
        val context: Context = TermiusApplication.getTermiusAppContext()
        if (inProgress) {
            val syncStatus: String = context.getString(R.string.sync_in_prog)
            view.showTitle(syncStatus)
        } else if (TextUtils.isEmpty(lastTime)) {
            val noSync: String = context.getString(R.string.no_sync)
            view.showTitle(noSync)
        } else {
            val format: String = context.getString(R.string.last_sync)
            // The localized format string is filled with the date produced by
            // DateFormatter.formatLastSync.
            val lastSync = String.format(format, DateFormatter.formatLastSync(lastTime))
            view.showTitle(lastSync)
            view.setEditable(true)
            view.setSaveEnabled(true)
        }
    }

    fun openSyncKeysAndPasswords() {
        setKeepAlive(false)
    }

    /**
     * Editing and saving are disabled first. Then a null syncing value does nothing, and true also
     * does nothing, so no second full sync starts while one runs. false starts a full sync for a
     * logged-in user and otherwise sends the user to tab index 105.
     */
    override fun onPause() {
        view.setSaveEnabled(false)
        view.setEditable(false)
        val syncing = AppSettings.getInstance().isSyncingLiveData
        if (syncing.value != null) {
            if (!syncing.value!!) {
                if (AppSettings.getInstance().isLoggedIn) {
                    ServiceLocator.getInstance().syncServiceHelper.startFullSync()
                } else {
                    view.showTabIndex(105)
                }
            }
        }
    }

    override fun startSync() {
        viewModelScope.launch {
            ServiceLocator.getInstance().syncServiceHelper.startFullSync()
        }
    }

    fun openSecurityLock() {
        view.showCopiedMessage()
    }

    override fun onUnknownError() {
        view.hideSyncProgress()
        view.showMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.new_crypto_migration_unexpected_error)
        )
    }

    /**
     * resultCode is ignored. Only a bundle whose "bundle_action" equals "action_logout" logs out,
     * and a missing key defaults to "", which never matches.
     */
    override fun onServiceCallback(resultCode: Int, data: Bundle) {
        if (data.getString("bundle_action", "") == "action_logout") {
            view.logout()
        }
    }

    override fun onChangeUserButtonClicked() {
        viewModelScope.launch {
            accountActions.requestCurrentEmailForChange()
        }
    }

    /**
     * An empty byte array never reaches the interactor and only shows import progress. A non-empty
     * one shows sync progress and then requests a security token with it.
     */
    override fun validatePassword(encodedPassword: ByteArray) {
        if (encodedPassword.isEmpty()) {
            view.showImportProgress()
        } else {
            view.showSyncProgress()
            viewModelScope.launch {
                passwordValidator.requestSecurityToken(encodedPassword)
            }
        }
    }

    /**
     * Locks editing and saving, then asks the presenter to refresh the last-sync date with the
     * error flag. The re-enable happens in showLastSyncDate.
     */
    override fun setEchoEnabled(hasError: Boolean) {
        view.setEditable(false)
        view.setSaveEnabled(false)
        syncController.updateLastSyncDate(hasError)
    }

    override fun refreshScreen() {
        if (AppSettings.getInstance().isLoggedIn) {
            view.openSettings()
        } else {
            view.showTabIndex(108)
        }
    }

    /**
     * Registers this object for sync service callbacks before asking for the current sync
     * progress, so progress changes are not missed. onCleared removes the registration.
     */
    override fun onStart() {
        ServiceLocator.getInstance().syncServiceHelper.addListener(this)
        syncController.updateSyncProgress()
    }

    /**
     * These expression-bodied overrides only forward each collaborator callback to the public
     * handler of the same purpose.
     */
    override fun showErrors(email: String, emailError: String, passwordError: String) =
        onChangeEmailBadRequest(email, emailError, passwordError)

    override fun onOtpRequired() = requestCode()

    override fun onCurrentEmailLoaded(email: String) = onOnCurrentEmailForChangeResult(email)

    override fun onEmailChanged() = onChangeUsernameSuccessful()

    override fun onPlanTypeResolved(planType: String) = onPlanResolved(planType)

    override fun showOtpError(string: String) {
        view.show2FaErrorMessage(string)
    }

    override fun requestFocus() {
        syncController.requestSync()
    }

    override fun showError() {
        syncController.updateTwoFactorAuthState()
    }

    fun openSyncSettingsScreen() {
        view.showEmptyMessage()
    }

    override fun onNoNetwork() {
        view.hideSyncProgress()
        view.showMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.new_crypto_network_error)
        )
    }


    /**
     * Has no else branch. An initialized presenter with no token and a yearly price selects
     * "yearly". Any presenter with a token triggers save, whether or not it is initialized. All
     * other cases do nothing.
     */
    override fun onRestart() {
        subscriptionLiveData.value?.run {
            when {
                isInitialized && TextUtils.isEmpty(token) && !TextUtils.isEmpty(getPrice("yearly")) -> {
                    onSubscriptionSelected("yearly")
                }
                !TextUtils.isEmpty(token) -> {
                    view.onSaveClicked()
                }
            }
        }
    }

    /**
     * The 2FA progress dialog is shown before the token request is launched with the code, so it
     * is already on screen while the request runs.
     */
    override fun onAuthyCode(code: String) {
        view.show2FaProgressDialog()
        viewModelScope.launch {
            accountActions.requestSecurityToken(code)
        }
    }

    // SshServiceView members (the project's contract the fragment calls), answered by the matching members above.
    override fun onDataReceived(host: String, data: ByteArray) = changeEmail(host, data)

    /**
     * The bytes are treated as an encoded password, so an empty array takes the import-progress
     * branch of validatePassword.
     */
    override fun writeBytes(data: ByteArray) = validatePassword(data)

    override fun sendText(text: String) = onAuthyCode(text)

    /**
     * Same path as pressing the restore-subscriptions button.
     */
    override fun onConnected() = onRestoreSubscriptionsButtonClicked()

    override fun showTwoFactorAuthEnabled() = view.mark2faAsEnabled()

    override fun showTwoFactorAuthDisabled() = view.mark2faAsDisabled()

    /**
     * Refreshes account state, then account actions, then two-factor state, in that order, through
     * showHostKeyWarning.
     */
    override fun refreshButtonsState() = showHostKeyWarning()

    override fun onVerifyEmailClicked() = showPasswordPrompt()

    override fun onViewInflated() = syncController.updateTheme()

    override fun onLinkToAccountClicked() = openStorageSetup()

    override fun onManageTeamPlanClicked() = openStorageSetup()

    override fun onManageTeamTrialClicked() = openSecurityLock()

    // The reload that follows (setKeepAlive) drops the local vault itself (SyncServiceHelper.reloadAllData).
    override fun clearLocalData() {}

    override fun showKeyboard() {}

    // SyncSettingsPresenter.Callback: a signed-out account has no password to change; a signed-in one changes it.
    override fun showLoggedOutState() = showConnecting()

    /**
     * Only shows the view's loading indicator. Nothing else changes for the signed-in case.
     */
    override fun showLoggedInState() = view.showLoadingIndicator()

    /**
     * These presenter callbacks are accepted and deliberately leave the view unchanged.
     */
    override fun showAccountActions() {}

    override fun hideAccountActions() {}

    override fun showTeamState() {}

    override fun showPersonalState() {}

    override fun showTeamOwnerState() {}

    override fun showNotTeamOwnerState() {}

    override fun showKeysAndPasswordsSyncEnabled() {}

    override fun showKeysAndPasswordsSyncDisabled() {}
}
