/*
 * Drives the sign-in, sign-up, trial sign-up, password reset and Google sign-in screens as one
 * ViewModel, holding the state those screens share between steps. A main view must be attached
 * first through onMainViewCreated. A login form or a set-password form is then attached and
 * detached as the user moves between screens. User actions start interactor calls on
 * viewModelScope, and each interactor reports back through this class's callback methods, which
 * update whichever view is still attached. The email, the password bytes, the last
 * AuthResponseModel, and the trial and SSO flags are kept between steps so that later actions such
 * as merging data, registering or saving the key can use them.
 */
package com.server.auditor.ssh.client.presenters.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.terminal.utils.TerminalLog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ProviderHolder
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.auth.response.GrpcLoginClient
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner
import com.server.auditor.ssh.client.app.interactor.HibpInteractor
import com.server.auditor.ssh.client.app.repo.AuthRequestFactory
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.interactors.account.AccountInteractor
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.interactors.auth.RegistrationInteractor
import com.server.auditor.ssh.client.interactors.auth.ResetPasswordInteractor
import com.server.auditor.ssh.client.interactors.auth.TrialRegistrationInteractor
import com.server.auditor.ssh.client.interactors.apikey.KeyGenerationInteractor
import com.server.auditor.ssh.client.interactors.logout.LogoutInteractor
import com.server.auditor.ssh.client.interactors.session.SessionDisconnector
import com.server.auditor.ssh.client.interactors.subscription.SubscriptionUpdater
import com.server.auditor.ssh.client.interactors.sync.SyncServiceWrapper
import com.server.auditor.ssh.client.interactors.settings.SyncIdentitiesPreference
import com.server.auditor.ssh.client.onboarding.SocialLoginExperiment
import com.server.auditor.ssh.client.sync.device.MobileDeviceFactory
import com.server.auditor.ssh.client.sync.device.PackageNameProvider
import com.server.auditor.ssh.client.sync.encryption.AuthRepository
import com.server.auditor.ssh.client.sync.encryption.ResetPasswordRepository
import com.server.auditor.ssh.client.sync.encryption.RegistrationApiRepository
import com.server.auditor.ssh.client.sync.encryption.TeamApiService
import com.server.auditor.ssh.client.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.logout.LogoutApiRepository
import com.server.auditor.ssh.client.sync.subscription.PurchaseTokenStorage
import com.server.auditor.ssh.client.sync.subscription.SubscriptionSkuStorage
import com.server.auditor.ssh.client.username.CheckUsernameApiRepo
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.checkOnline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Arrays

/**
 * Implements the callback interface of every interactor it creates and passes itself to them as
 * `this`, so all results come back to this one object. Calls to the login and set-password views
 * use `?.`, which drops updates that arrive after those views are set to null.
 */
class LoginRegistrationPresenter : ViewModel(), LoginPresenter, LoginInteractor.LoginView,
    KeyGenerationInteractor.KeyGenerationCallback, ResetPasswordInteractor.Callback,
    HibpInteractor.HibpCallback, TrialRegistrationInteractor.RegistrationCallback, RegistrationInteractor.RegistrationCallback,
    LogoutInteractor.Callback, AccountInteractor.Callback{

    /**
     * Assigned only in onMainViewCreated. Any method that touches mainView before that call throws
     * UninitializedPropertyAccessException, including configureGoogleSignIn.
     */
    private lateinit var mainView: LoginPresenter.LoginView2
    /**
     * Set by onLoginViewCreated. It is nulled by onLoginViewCreated's counterpart screens (sync
     * keys, team login), by onViewDetached and by onCleared.
     */
    private var loginView: LoginPresenter.LoginView? = null
    /**
     * Set by onSetPasswordViewCreated and nulled by onLoginViewCreated, onSyncKeysViewCreated,
     * detachLoginView, onViewDetached and onCleared. onSetPasswordViewCreated does not null
     * loginView, so both can be non-null at once.
     */
    private var setPasswordView: LoginPresenter.SetPasswordView? = null
    /**
     * Intent action from onMainViewCreated. handleIntentAction compares it with "sa_action_login"
     * and "sa_action_registration_for_trial".
     */
    private var action: String? = null
    /**
     * Empty string means no email has been given yet. onViewResumed and onSetPasswordViewCreated
     * test for that, and the same string is copied into credentials and into the strength-check
     * inputs.
     */
    private var email: String = ""
    /**
     * Read from keyValueRepository's purchase token in onMainViewCreated. Together with
     * syncPassword and the sync setting, it picks the updateSubscription branch of
     * handleIntentAction.
     */
    private var syncLogin: String? = null
    /**
     * Read from keyValueStorage's subscription SKU in onMainViewCreated.
     */
    private var syncPassword: String? = null
    /**
     * Becomes true only when the intent carries "sso_email". It switches both forms into the
     * locked-email encryption-password layout and is passed on to trial registration.
     */
    private var isSsoLoginFlag = false
    /**
     * Toggled only by onSyncKeysEnabled and onSyncKeysDisabled. updateSyncView maps false to a
     * disabled login button and true to an enabled one.
     */
    private var keysSynced = false
    /**
     * Set only for the trial-registration intent action. It picks trial over normal registration
     * in onRegisterClick, routes the four registration error callbacks, and turns the finish
     * result into 3.
     */
    private var isTrialRegistration = false
    /**
     * Stays null unless the main view is an Activity. In that case onGoogleSignInClick does
     * nothing.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    private lateinit var firebaseAuth: FirebaseAuth
    /**
     * Holds the latest strength-estimate or breach-check coroutine. Both starters cancel the
     * previous job first, so only the newest password's result is expected to reach the view.
     */
    private var passwordJob: Job? = null

    /**
     * Remembered from a successful login or from the local-data dialog path, so that merge,
     * replace and logout choices made later can still reach the API key and account.
     */
    private var authResponse: AuthResponseModel? = null

    /**
     * Password bytes from the current form. Each replacement zero-fills the previous array before
     * dropping it, and continueLogin hands the array off and resets this field to an empty array.
     */
    private var encodedPassword = ByteArray(0)
    /**
     * Defaults to 109 and is overwritten only when the intent has a "future_type" extra.
     * continueTrialRegistration treats 117 as a team trial and passes the value through unchanged.
     */
    private var futureType = 109

    /**
     * Built from the local tables listed below with Dispatchers.IO as its dispatcher, and handed
     * to loginInteractor.
     */
    private val databaseRepository = LocalDataCounterRepository(Dispatchers.IO,
        ServiceLocator.getInstance().groupDb,
        ServiceLocator.getInstance().hostsDb,
        ServiceLocator.getInstance().knownHostsDb,
        ServiceLocator.getInstance().pfRulesDb,
        ServiceLocator.getInstance().sshConfigDb,
        ServiceLocator.getInstance().identityDb,
        ServiceLocator.getInstance().sshKeyDb,
        ServiceLocator.getInstance().tagDb,
        ServiceLocator.getInstance().tagHostDb,
        ServiceLocator.getInstance().telnetConfigDb,
        ServiceLocator.getInstance().lastConnectionDb)

    /**
     * This and keyValueStorage wrap the same insensitive key-value repository. Both are read in
     * onMainViewCreated and also given to registrationInteractor.
     */
    private val keyValueRepository = PurchaseTokenStorage(AppSettings.getInstance().insensitiveKeyValueRepository)
    private val keyValueStorage = SubscriptionSkuStorage(AppSettings.getInstance().insensitiveKeyValueRepository)
    /**
     * Handles Google-token login and account checks. Its results arrive through the
     * AccountInteractor.Callback overrides, such as onAccountChecked and onAccountRequestFailed.
     */
    private val accountInteractor = AccountInteractor(CheckUsernameApiRepo(AppServices.appConfig,
        ProviderHolder.INSTANCE.ioDispatcher(), AppServices.gson), this)
    /**
     * Performs both login and loginLegacy. Its outcomes come back through the
     * LoginInteractor.LoginView overrides near the middle of this class.
     */
    private val loginInteractor = LoginInteractor(GrpcLoginClient(),
        AuthRepository(AppServices.appConfig, AppServices.ioDispatcher, AppServices.gson),
        databaseRepository, SrpClientSession(), AuthRequestFactory(),
        MobileDeviceFactory(MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage), this)
    /**
     * saveKey is called from continueLogin with the API key, the email and the password bytes.
     */
    private val syncKeysInteractor =
        KeyGenerationInteractor(AppSettings.getInstance().keyValueStorage, this)
    /**
     * disconnectAll is called once an account is configured, in onAccountConfigured.
     */
    private val sessionInteractor = SessionDisconnector(SessionManager.getInstance())
    private val resetPasswordInteractor =
        ResetPasswordInteractor(ResetPasswordRepository(AppServices.appConfig, AppServices.ioDispatcher, AppServices.gson), this)
    /**
     * Runs estimateStrength and checkBreach. Both are started through passwordJob, so a newer
     * request cancels an older one.
     */
    private val hibpInteractor = HibpInteractor(this, AppServices.ioDispatcher)
    /**
     * Normal sign-up. It receives the hashed password from continueRegistration.
     */
    private val registrationInteractor = RegistrationInteractor(RegistrationApiRepository(AppServices.appConfig,
        AppServices.ioDispatcher, AppServices.gson),
        keyValueRepository, keyValueStorage,
        PackageNameProvider(TermiusApplication.getTermiusAppContext() as Application),
        AnalyticsTracker.getInstance(), this)
    /**
     * Trial sign-up. It receives the raw password bytes, the team flag, futureType and the SSO
     * flag.
     */
    private val trialInteractor = TrialRegistrationInteractor(TeamApiService(AppServices.appConfig,
        AppServices.ioDispatcher, AppServices.gson),  AnalyticsTracker.getInstance(),this)
    /**
     * Used only when the user keeps local data and a stored API key exists.
     */
    private val logoutInteractor = LogoutInteractor(LogoutApiRepository(AppServices.appConfig,
        ProviderHolder.INSTANCE.ioDispatcher()), this)
    /**
     * Stores the sync-identities switch state through onSwitchSyncKeysAndPasswords.
     */
    private val switchSyncInteractor = SyncIdentitiesPreference(
        AppSettings.getInstance().insensitiveKeyValueRepository)
    private val syncInteractor = SyncServiceWrapper(ServiceLocator.getInstance().syncServiceHelper)
    /**
     * Used only in handleIntentAction, when sync is enabled and both stored values are non-empty.
     */
    private val syncEnabler = SubscriptionUpdater(ServiceLocator.getInstance().syncServiceHelper)

    private fun showMainView() {
        mainView.hideProgress()
        mainView.openMainScreen()
    }

    /**
     * A null pin means a fresh attempt, so progress is shown. With a pin, onPinEntered has already
     * disabled controls and no extra progress indicator is added. The credentials capture the
     * current email and the current password array at the moment of the call.
     */
    private fun startLogin(pin: String? = null) {
        if (pin == null) {
            mainView.showProgress()
        }
        loginView?.disableInputFields()
        val authenticationCredentials = LoginInteractor.AuthenticationCredentials(email, encodedPassword, pin)
        viewModelScope.launch {
            loginInteractor.login(authenticationCredentials)
        }
    }

    /**
     * Uses loginLegacy instead of login and never carries a pin. Reached from
     * onLoginAfterRegistration.
     */
    private fun startLoginAfterRegistration() {
        mainView.showProgress()
        loginView?.disableInputFields()
        val authenticationCredentials = LoginInteractor.AuthenticationCredentials(email, encodedPassword, null)
        viewModelScope.launch {
            loginInteractor.loginLegacy(authenticationCredentials)
        }
    }

    /**
     * Turns the login form into an encryption-password prompt: a fixed title, an email that cannot
     * be edited, a Done button, no Google button and no email input. A null email is shown as an
     * empty string.
     */
    private fun showEncryptionPasswordView(email : String?) {
        loginView?.updateToolbarTitle(TermiusApplication.getTermiusAppContext().getString(R.string.enter_encryption_password_title))
        loginView?.updateLoginNotEditable(email.orEmpty())
        loginView?.updateLoginButtonTitle(TermiusApplication.getTermiusAppContext().getString(R.string.done))
        loginView?.disableGoogleSignInButton()
        loginView?.hideEmailInput()
    }

    /**
     * Same conversion for the set-password form, which also hides the hint, the strength meter and
     * Google sign-in.
     */
    private fun showSetEncryptionPasswordView(email: String?) {
        setPasswordView?.setRegistrationTitle(TermiusApplication.getTermiusAppContext().getString(R.string.set_encryption_password_title))
        setPasswordView?.lockLoginEmail(email.orEmpty())
        setPasswordView?.setLoginButtonTitle(TermiusApplication.getTermiusAppContext().getString(R.string.done))
        setPasswordView?.hidePasswordHint()
        setPasswordView?.hideGoogleSignIn()
        setPasswordView?.hideStrengthMeter()
        setPasswordView?.hideEmailInput()
    }

    private fun updateSyncView() {
         if (!keysSynced) {
            setPasswordView?.disableLoginButton()
        } else {
            setPasswordView?.enableLoginButton()
        }
    }

    /**
     * Clears the app's authentication requirement and identifies the user for analytics. A plan
     * model is attached only when the bulk response has an account. The password array is moved
     * into a local value and the field reset to an empty array. Because of that, a later edit
     * zero-fills only the new empty array, not the bytes that saveKey is still using. A response
     * without an apiKey starts no key save.
     */
    private fun continueLogin(authResponse: AuthResponseModel) {
        mainView.enableControls()
        mainView.showProgress()
        TermiusApplication.setNeedsAuthentication(false)
        val bulkAccountResponse  = authResponse.bulkAccountResponse
        val accountResponse = bulkAccountResponse.account
        var userPlanModel : UserPlanModel? = null
        if (accountResponse!=null){
            userPlanModel = UserPlanModel(accountResponse.planType, accountResponse.userId)
        }

        AnalyticsTracker.getInstance().identifyUser(email,userPlanModel)
        val apiKey = authResponse.apiKey
        val sEmail = this.email
        val bs = encodedPassword
        encodedPassword = ByteArray(0)
        if (apiKey != null) {
            viewModelScope.launch {
                syncKeysInteractor.saveKey(apiKey, sEmail, bs)
            }
        }
    }

    /**
     * The email is copied before launching, so typing during the request does not change what is
     * sent. The password is converted with toPasswordHash before being passed to registration.
     */
    private fun continueRegistration() {
        val sEmail = email
        val encodeHexPassword = CharBytesConverter.toPasswordHash(encodedPassword)
        viewModelScope.launch {
            registrationInteractor.registration(sEmail, encodeHexPassword)
        }
    }

    /**
     * Example: an intent with future_type 117 gives isTeamTrial true and passes 117 along. The
     * default of 109 gives false.
     */
    private fun continueTrialRegistration() {
        val sEmail = email
        val isTeamTrial = futureType == 117
        viewModelScope.launch {
            trialInteractor.trialRegistration(sEmail, encodedPassword,
                isTeamTrial, futureType, isSsoLoginFlag)
        }
    }

    /**
     * getResult throws ApiException when the Google sign-in failed or was cancelled, which hides
     * progress and logs the exception. On success, the account's ID token is turned into a
     * Firebase credential and the result continues in onFirebaseSignIn.
     */
    private fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            val account = task.getResult(ApiException::class.java)
            account?.let {
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener {
                    onFirebaseSignIn(it)
                }
            }
        } catch (e: ApiException) {
            mainView.hideProgress()
            TerminalLog.ErrorReporter.logException(e)
        }
    }

    /**
     * On success, the Google email is written into whichever form is attached, with the login form
     * checked first. The Firebase ID token is then fetched without forcing a refresh and passed
     * with the email to accountInteractor. The final hideProgress runs as soon as the token
     * request is started, not when it completes. A failed task only logs its exception, if there
     * is one.
     */
    private fun onFirebaseSignIn(task: Task<*>) {
        if (task.isSuccessful) {
            val user = firebaseAuth.currentUser
            if (user != null) {
                val email = user.email
                if (email != null) {
                    if (loginView != null) {
                        loginView?.updateLoginEditable(email)
                    } else {
                        setPasswordView?.setLoginEmail(email)
                    }
                }
                user.getIdToken(false).addOnCompleteListener { fbTask ->
                    if (fbTask.isSuccessful && email != null) {
                        fbTask.result?.token?.let { accountInteractor.loginWithGoogleToken(it, email) }
                    }
                }.addOnFailureListener { logFirebaseError(it) }
            } else {
                mainView.hideProgress()
                timber.log.Timber.e("user is null")
            }
        } else {
            val e = task.exception
            if (e != null) {
                TerminalLog.ErrorReporter.logException(e)
            }
        }
        mainView.hideProgress()
    }

    private fun logFirebaseError(e: Exception) {
        timber.log.Timber.e(e)
    }

    /**
     * The checks run in this order, so a login action wins over a pending subscription update. The
     * subscription branch opens no screen. Any action other than the two named ones, including
     * null, leads to the registration screen.
     */
    private fun handleIntentAction() {
        if (action == "sa_action_login") {
            mainView.showLoginScreen()
        } else if (AppSettings.getInstance().isSyncEnabled && !TextUtils.isEmpty(syncLogin) && !TextUtils.isEmpty(syncPassword)) {
            if (syncPassword != null && syncLogin != null) {
                syncEnabler.updateSubscription(TermiusApplication.getTermiusAppContext(), syncLogin!!, syncPassword!!)
            }
        } else if (action == "sa_action_registration_for_trial") {
            isTrialRegistration = true
            mainView.showRegistrationScreen()
        } else {
            mainView.showRegistrationScreen()
        }
    }

    /**
     * The Firebase session is signed out and, for an Activity host, the Google client is signed
     * out too. This means a sign-in on this screen starts from no existing session. The ID token
     * request uses the web client ID string resource, which Firebase needs in order to accept the
     * token.
     */
    private fun configureGoogleSignIn() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(TermiusApplication.getTermiusAppContext().getString(R.string.default_web_client_id))
            .requestEmail().build()
        val loginView2 = mainView
        firebaseAuth = FirebaseAuth.getInstance()
        firebaseAuth.signOut()
        if (loginView2 is Activity) {
            googleSignInClient = GoogleSignIn.getClient(loginView2, gso)
            googleSignInClient?.signOut()
        }
    }

    companion object

    /**
     * Shows the same unexpected-error text under both the login and password fields and re-enables
     * the main controls.
     */
    fun onLoginUnexpectedError() {
        mainView.hideProgress()
        mainView.enableControls()
        val errorMessage = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
        loginView?.showLoginError(errorMessage)
        loginView?.showPasswordError(errorMessage)
    }

    override fun onHibpCheckStarted() {
        setPasswordView?.showHibpProgress()
    }

    override fun onHibpCheckFinished() {
        setPasswordView?.hideHibpProgress()
    }

    fun onLoginCompleted() {
        mainView.hideProgress()
        showMainView()
    }

    fun onRegistrationInProgress() {
        setPasswordView?.disableInputFields()
        mainView.showProgress()
        setPasswordView?.disableInputFields()
    }

    /**
     * Uses the application context for the Toast, so it can show even when no form is attached.
     */
    fun onApiError(error: String) {
        timber.log.Timber.e("Error calling the API")
        Toast.makeText(TermiusApplication.getTermiusAppContext(), error, Toast.LENGTH_SHORT).show()
    }

    /**
     * The raw lock state, which may be null, is passed to the blocked dialog. Input fields are
     * re-enabled so the user can retry later.
     */
    fun onPinLocked(pinLockState: Int?) {
        mainView.hideProgress()
        mainView.enableControls()
        loginView?.enableInputFields()
        loginView?.showLoginIsBlockedDialog(pinLockState)
    }

    /**
     * A response that requires a code opens the two-factor prompt. A rejected code shows its
     * message, with null shown as empty. If neither flag is set, only the keyboard, progress and
     * inputs are reset.
     */
    fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        mainView.hideKeyboard()
        mainView.hideProgress()
        loginView?.enableInputFields()
        if (error.isAuthiCodeRequired) {
            mainView.showRequest2FAAuthyCode()
        } else if (error.isAuthyCode) {
            mainView.set2FaErrorMessage(error.authyError.orEmpty())
        }
    }

    override fun onShowLoginRequested() {
        mainView.showLoginScreen()
    }

    override fun onCloseRequested() {
        mainView.finishWithResult(0)
    }

    /**
     * Login starts only when the device is online and the attached login form's validateInputs
     * returns true. With no login form attached, the comparison with true fails and nothing
     * happens.
     */
    override fun onLoginClick() {
        checkOnline { status ->
            if (status) {
                val loginView = loginView
                if (loginView?.validateInputs() == true) {
                    startLogin()
                }
            } else {
                mainView.showMessage(TermiusApplication.getTermiusAppContext().getString(R.string.toast_internet_available))
            }
        }
    }

    fun onSignUpUnexpectedError() {
        setPasswordView?.enableInputFields()
        setPasswordView?.showLoginError(TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error))
    }

    /**
     * Both forms are dropped before the view is told to close, so callbacks still in flight find
     * no form.
     */
    override fun onViewDetached(view: LoginPresenter.DetachableView) {
        loginView = null
        setPasswordView = null
        view.close()
    }

    override fun onHibpCheckError() {
        setPasswordView?.showPasswordWarning(TermiusApplication.getTermiusAppContext().getString(R.string.hibp_checking_something_went_wrong))
        setPasswordView?.hideFirstPasswordSuggestion()
        setPasswordView?.hideSecondPasswordSuggestion()
        setPasswordView?.hideHibpProgress()
        setPasswordView?.hideHibpInfo()
        setPasswordView?.enableLoginButton()
    }

    /**
     * With a stored API key, the server logout runs, and both onLogoutSuccess and onLogoutFailure
     * finish with result 0. Without a key, the screen finishes with 0 at once.
     */
    override fun onLogoutKeepingLocalData() {
        authResponse?.apiKey?.let {
            mainView.showProgress()
            viewModelScope.launch {
                logoutInteractor.logout(it)
            }
        } ?: kotlin.run {
            mainView.finishWithResult(0)
        }
    }

    /**
     * Account data is reset before the stored response is replayed through continueLogin.
     * onMergeLocalData replays it without the reset.
     */
    override fun onReplaceLocalData() {
        SessionCleaner.resetAccountData(TermiusApplication.getTermiusAppContext())
        if (authResponse != null) {
            continueLogin(authResponse!!)
        }
    }

    /**
     * mainView must be assigned first because configureGoogleSignIn reads it. The stored values
     * are loaded before handleIntentAction, which tests them. getIntExtra's default of 109 matches
     * the field default, and a null "sso_email" string becomes empty but still sets the SSO flag.
     */
    override fun onMainViewCreated(loginView: LoginPresenter.LoginView2, intent: Intent?) {
        this.mainView = loginView
        configureGoogleSignIn()
        syncLogin = keyValueRepository.getPurchaseToken()
        syncPassword = keyValueStorage.getSubscriptionSku()
        if (intent != null) {
            val intentAction = intent.action
            action = intentAction
            if (intent.hasExtra("future_type")) {
                futureType = intent.getIntExtra("future_type", 109)
            }
            if (intent.hasExtra("sso_email")) {
                email = intent.getStringExtra("sso_email") ?: ""
                isSsoLoginFlag = true
            }
        }
        handleIntentAction()
    }

    /**
     * Opening this screen sets sync identities to enabled before the switch is set up.
     */
    override fun onSyncKeysViewCreated(view: LoginPresenter.LuckyLoginView) {
        loginView = null
        setPasswordView = null
        onSwitchSyncKeysAndPasswords(true)
        view.setupSyncSwitch()
        view.setupLoginButton()
    }

    /**
     * Every LoginInteractor.LoginView callback below is re-dispatched on viewModelScope, whose
     * dispatcher is the main thread. The view updates therefore run on the UI thread whatever
     * thread the interactor reports from.
     */
    override fun showLoginSuccess(result: AuthResponseModel) { viewModelScope.launch { onAuthenticated(result) } }

    override fun showTeamInvite(result: AuthResponseModel) { viewModelScope.launch { onLocalDataFound(result) } }

    override fun showErrorCode(code: Int?) { viewModelScope.launch { onPinLocked(code) } }

    /**
     * A null message becomes an empty error string.
     */
    override fun showError(message: String?) { viewModelScope.launch { onLoginError(message.orEmpty()) } }

    override fun showErrorMessage(message: String) { viewModelScope.launch { onLoginError(message) } }

    override fun showErrorDetails(details: String) { viewModelScope.launch { onLoginFailed(details) } }

    override fun showSrpError() { viewModelScope.launch { onLoginUnexpectedError() } }

    override fun showSrpPublicDataError() { viewModelScope.launch { onLoginUnexpectedError() } }

    override fun showGenericError() { viewModelScope.launch { onLoginUnexpectedError() } }

    override fun showAuthyError(result: AuthyTokenErrorModel) { viewModelScope.launch { onAuthyTokenError(result) } }

    override fun showMinimalVersionError(result: MinimalVersionErrorModel) { viewModelScope.launch { onMinimalVersionError(result) } }

    override fun showMessage(message: String) { viewModelScope.launch { onLoginWarning(message) } }

    /**
     * The interactor returns the credentials when the legacy flow is needed, and they are replayed
     * through loginLegacy unchanged.
     */
    override fun saveCredentials(credentials: LoginInteractor.AuthenticationCredentials) { viewModelScope.launch { onLegacyLoginRequired(credentials) } }

    /**
     * Logout success and failure end the same way, with result 0.
     */
    override fun onLogoutSuccess() = mainView.finishWithResult(0)

    override fun onLogoutFailure() = mainView.finishWithResult(0)

    override fun onReady() = onAccountConfigured()

    override fun onFailure(message: String) = onApiError(message)

    override fun onRegistrationSuccess() = onRegistrationFinished()

    override fun onTrialRegistered() = onRegistrationFinished()

    override fun onUserAlreadyExists() = onAlreadyHaveAccountClick()

    /**
     * This and the next three callbacks are shared by normal and trial registration.
     * isTrialRegistration decides which screen-specific handler receives them.
     */
    override fun onGenericError() =
        if (isTrialRegistration) onTrialRegistrationUnexpectedError() else onSignUpUnexpectedError()

    override fun onError(msg: String) =
        if (isTrialRegistration) onTrialRegistrationNetworkError(msg) else onSignUpNetworkError(msg)

    override fun onErrorMessage(msg: String) =
        if (isTrialRegistration) onTrialRegistrationError(msg) else onSignUpUnknownError(msg)

    override fun onUsernameError(msg: String) =
        if (isTrialRegistration) onTrialRegistrationFailed(msg) else onSignUpError(msg)

    /**
     * Clears both forms before setting up the team-login buttons.
     */
    override fun detachLoginView(view: LoginPresenter.TeamLoginView) {
        loginView = null
        setPasswordView = null
        view.setupButtons()
    }

    /**
     * Stores the response so the merge, replace or logout choice from the local-data dialog can
     * continue with it.
     */
    fun onLocalDataFound(authResponseModel: AuthResponseModel) {
        authResponse = authResponseModel
        mainView.hideProgress()
        mainView.enableControls()
        mainView.showLocalDataDialog()
    }

    override fun onLoginAfterRegistration() {
        startLoginAfterRegistration()
    }

    /**
     * Shows the fixed network-error string rather than the text passed in.
     */
    fun onSignUpNetworkError(error: String) {
        setPasswordView?.enableInputFields()
        setPasswordView?.showLoginError(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error))
    }

    override fun onResetPasswordSuccess() {
        mainView.hideProgress()
        mainView.showMessage(TermiusApplication.getTermiusAppContext().getString(R.string.toast_password_reset_instructions))
    }

    fun onTrialRegistrationUnexpectedError() {
        mainView.hideProgress()
        setPasswordView?.showLoginError(TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error))
        setPasswordView?.enableInputFields()
    }

    /**
     * Drops the set-password form so its callbacks stop applying. Google sign-in appears only
     * under the "newWelcomeWithGoogle" treatment. With the SSO flag, the form opens as a locked
     * encryption-password prompt instead of an editable email.
     */
    override fun onLoginViewCreated(view: LoginPresenter.LoginView) {
        setPasswordView = null
        loginView = view
        view.initToolbar()
        view.initEmailChangedListener()
        view.initPasswordChangedListener()
        if (SocialLoginExperiment.instance.treatment == "newWelcomeWithGoogle") {
            view.initGoogleSignInButton()
        } else {
            view.disableGoogleSignInButton()
        }
        if (isSsoLoginFlag) {
            showEncryptionPasswordView(email)
        } else {
            view.updateLoginEditable(email)
        }
        view.initLoginButton()
        view.initSsoButton()
        view.initForgotPasswordButton()
        view.initSwitchScreenLink()
        view.initBackButton()
    }

    fun onLoginError(error: String) {
        mainView.hideProgress()
        mainView.enableControls()
        loginView?.showLoginError(error)
        loginView?.enableInputFields()
    }

    /**
     * Re-enables inputs and hides progress through onAccountRequestFinished, then shows the
     * generic error as a message.
     */
    override fun onAccountRequestFailed() {
        onAccountRequestFinished()
        mainView.showMessage(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error))
    }

    fun onTrialRegistrationNetworkError(error: String) {
        mainView.hideProgress()
        setPasswordView?.showLoginError(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error))
        setPasswordView?.enableInputFields()
    }

    override fun onPasswordBreached() {
        setPasswordView?.showHibpInfo()
    }

    /**
     * When encryption is required, the login form is preferred over the set-password form if both
     * are attached, and nothing changes if neither is. Otherwise the flow goes to the recovery
     * screen as a finished registration.
     */
    override fun onAccountChecked(isEncryptionRequired: Boolean, email: String) {
        if (isEncryptionRequired) {
            if (loginView != null) {
                showEncryptionPasswordView(email)
            } else if (setPasswordView != null) {
                showSetEncryptionPasswordView(email)
            }
        } else {
            onRegistrationFinished()
        }
    }

    override fun onMergeLocalData() {
        if (authResponse != null) {
            continueLogin(authResponse!!)
        }
    }

    override fun onAlreadyHaveAccountClick() {
        mainView.showLoginScreen()
    }

    /**
     * An empty list hides both suggestions. One item shows only the first, leaving the second as
     * it was. Two or more show the first two and ignore the rest.
     */
    override fun onPasswordSuggestions(suggestion: List<String>) {
        if (suggestion.isEmpty()) {
            setPasswordView?.hideFirstPasswordSuggestion()
            setPasswordView?.hideSecondPasswordSuggestion()
            return
        }
        setPasswordView?.showFirstPasswordSuggestion(suggestion[0])
        if (suggestion.size > 1) setPasswordView?.showSecondPasswordSuggestion(suggestion[1])
    }

    /**
     * When offline, controls are re-enabled so the pin can be entered again. When online, controls
     * are disabled before startLogin so the same pin is not submitted twice.
     */
    override fun onPinEntered(pin: String) {
        checkOnline { status ->
            if (!status) {
                mainView.showMessage(TermiusApplication.getTermiusAppContext().getString(R.string.toast_internet_available))
                mainView.enableControls()
            } else {
                mainView.disableControls()
                startLogin(pin)
            }
        }
    }

    override fun onForgotPasswordClick() {
        mainView.showResetPasswordScreen()
    }

    override fun onResetPasswordError(error: String) {
        mainView.hideProgress()
        mainView.showMessage(error)
    }

    /**
     * Drops both form references before the ViewModel is destroyed.
     */
    override fun onCleared() {
        loginView = null
        setPasswordView = null
        super.onCleared()
    }

    override fun onHibpCheckCancelled() {
        setPasswordView?.hideHibpInfo()
    }

    override fun onCancel() {
        mainView.finishWithResult(0)
    }

    override fun onMainScreenRequested() {
        mainView.hideProgress()
        mainView.openMainScreen()
    }

    /**
     * Only the Google sign-in request code is handled here. Results for any other code are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 555 is the request code used when launching the Google sign-in intent
        if (requestCode == 555) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    override fun onResetPasswordFailed(e: Exception) {
        mainView.hideProgress()
        mainView.showMessage(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error))
    }

    /**
     * The error model's toString is shown as the text under both fields.
     */
    fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        loginView?.showLoginError(error.toString())
        loginView?.showPasswordError(error.toString())
        mainView.hideProgress()
        mainView.enableControls()
    }

    fun onLoginNetworkError(details: String) {
        mainView.hideProgress()
        mainView.enableControls()
        val errorMessage = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error)
        loginView?.showPasswordError(errorMessage)
        loginView?.enableInputFields()
    }

    override fun onPasswordNotBreached() {
        setPasswordView?.hideHibpInfo()
    }

    override fun onHibpCheckAvailable() {
        setPasswordView?.showHibpEvents()
    }

    fun onSignUpError(error: String) {
        setPasswordView?.enableInputFields()
        setPasswordView?.showLoginError(error)
    }

    /**
     * Also reached from onRecaptchaSuccess, so the choice between trial and normal registration is
     * made here for both paths.
     */
    override fun onRegisterClick() {
        if (isTrialRegistration) {
            continueTrialRegistration()
        } else {
            continueRegistration()
        }
    }

    /**
     * Runs on viewModelScope, so the preference write is cancelled if the ViewModel is cleared
     * first.
     */
    override fun onSwitchSyncKeysAndPasswords(isChecked: Boolean) {
        viewModelScope.launch {
            switchSyncInteractor.setSyncIdentitiesEnabled(isChecked)
        }
    }

    /**
     * Activates sync and disconnects every open session before finishing. A trial finishes with 1
     * or 2, which is 3. A normal registration finishes with 1.
     */
    fun onAccountConfigured() {
        syncInteractor.activate(isTrialRegistration)
        mainView.enableControls()
        mainView.hideProgress()
        sessionInteractor.disconnectAll()
        if (isTrialRegistration) {
            mainView.finishWithResult(1 or 2)
        } else {
            mainView.finishWithResult(1)
        }
    }

    fun onSyncKeysEnabled() {
        keysSynced = true
        updateSyncView()
    }

    /**
     * Retries the same credentials through the legacy login call.
     */
    fun onLegacyLoginRequired(authenticationCredentials: LoginInteractor.AuthenticationCredentials) {
        viewModelScope.launch {
            loginInteractor.loginLegacy(authenticationCredentials)
        }
    }

    /**
     * The message appears as a key-generation error on the login form.
     */
    fun onLoginWarning(message: String) {
        mainView.enableControls()
        mainView.hideProgress()
        loginView?.showKeyGenerationError(message)
    }

    fun onSyncKeysDisabled() {
        keysSynced = false
        updateSyncView()
    }

    /**
     * Re-enables the set-password inputs and opens the recovery screen. Both a completed
     * registration and an account that needs no encryption end here.
     */
    fun onRegistrationFinished() {
        mainView.hideProgress()
        setPasswordView?.enableInputFields()
        mainView.showRecoveryScreen()
    }

    fun onSignUpUnknownError(error: String) {
        setPasswordView?.enableInputFields()
        setPasswordView?.showLoginError(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error))
    }

    fun onLoginRequestFailed() {
        mainView.hideProgress()
        mainView.enableControls()
        val errorMessage = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
        loginView?.showPasswordError(errorMessage)
        loginView?.enableInputFields()
    }

    fun onLoginBadRequest(error: String) {
        mainView.hideProgress()
        mainView.enableControls()
        loginView?.enableInputFields()
        loginView?.showLoginError(error)
        loginView?.showPasswordError(error)
    }

    fun onLegacyLoginUnexpectedError() {
        mainView.hideProgress()
        mainView.enableControls()
        val errorMessage = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
        loginView?.showLoginError(errorMessage)
        loginView?.showPasswordError(errorMessage)
    }

    /**
     * The request code 555 matches the check in onActivityResult. Without a client, the click is
     * ignored and no progress is shown.
     */
    override fun onGoogleSignInClick() {
        if (googleSignInClient != null) {
            mainView.openIntentForResult(googleSignInClient!!.signInIntent, 555)
            mainView.showProgress()
        }
    }

    fun onTrialRegistrationError(details: String) {
        mainView.hideProgress()
        setPasswordView?.showLoginError(TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error))
        setPasswordView?.enableInputFields()
    }

    /**
     * Zero-fills the previous bytes before adopting the new hash. The estimate runs with the email
     * as a user input, so a password built from the email can be scored lower. Cancelling the
     * earlier job keeps a slow older estimate from overwriting a newer one.
     */
    override fun onPasswordRegistrationFieldEdit(hashedPassword: ByteArray) {
        Arrays.fill(encodedPassword, 0.toByte())
        encodedPassword = hashedPassword
        if (passwordJob != null) {
            passwordJob!!.cancel()
        }
        passwordJob = viewModelScope.launch {
            val inputs = listOf(email)
            hibpInteractor.estimateStrength(hashedPassword, inputs)
        }
    }

    override fun onPasswordStrength(strength: Strength) {
        setPasswordView?.setPasswordStrength(strength)
    }

    /**
     * An empty error string falls back to the generic unexpected-error text.
     */
    fun onTrialRegistrationFailed(error: String) {
        mainView.hideProgress()
        if (error.isNotEmpty()) {
            setPasswordView?.showLoginError(error)
        } else {
            setPasswordView?.showLoginError(TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error))
        }
        setPasswordView?.enableInputFields()
    }

    fun onLoginFailed(details: String) {
        mainView.hideProgress()
        mainView.enableControls()
        loginView?.showLoginError(details)
        loginView?.enableInputFields()
    }

    override fun onAccountRequestFinished() {
        setPasswordView?.enableInputFields()
        mainView.hideProgress()
    }

    /**
     * Progress stays on until one of the reset callbacks below hides it.
     */
    override fun onResetPasswordSubmit(email: String) {
        mainView.showProgress()
        viewModelScope.launch {
            resetPasswordInteractor.resetPassword(email)
        }
    }

    override fun onResetPasswordNetworkError(e: Exception) {
        mainView.hideProgress()
        mainView.showMessage(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error))
    }

    /**
     * Hides the old breach info, cancels any running strength or breach job, and checks the
     * password bytes currently held.
     */
    override fun onHibpCheckClick() {
        setPasswordView?.hideHibpInfo()

        if (passwordJob != null) {
            passwordJob!!.cancel()
        }

        passwordJob = viewModelScope.launch {
            hibpInteractor.checkBreach(encodedPassword)
        }
    }

    override fun onEmailChanged(email: String) {
        this.email = email
    }

    fun onAuthenticated(authResponseModel: AuthResponseModel) {
        authResponse = authResponseModel
        continueLogin(authResponseModel)
    }

    /**
     * Zero-fills the old array and then stores the given array itself without copying it. The
     * caller's instance is therefore what the next edit, or continueLogin, acts on.
     */
    override fun onPasswordLoginFieldEdit(encodedPassword: ByteArray) {
        Arrays.fill(this.encodedPassword, 0.toByte())
        this.encodedPassword = encodedPassword
    }

    override fun onPasswordRequirementNoteClicked() {
        mainView.openEncryptionLink()
    }

    override fun onRecaptchaSuccess() {
        onRegisterClick()
    }

    override fun onRecaptchaFailed() {
        onSignUpUnexpectedError()
    }

    override fun onSkipClick() {
        mainView.finishWithResult(0)
    }

    /**
     * Keeps any attached login form. A known email is prefilled, and with the SSO flag the form is
     * then switched to the locked encryption-password layout.
     */
    override fun onSetPasswordViewCreated(view: LoginPresenter.SetPasswordView) {
        setPasswordView = view
        view.initToolbar()
        view.addPasswordTextWatcher()
        view.addLoginTextWatcher()
        val email = this@LoginRegistrationPresenter.email
        if (!TextUtils.isEmpty(email)) view.setLoginEmail(email)
        view.setPasswordHint(TermiusApplication.getTermiusAppContext().getString(R.string.set_password_hint))
        view.showPasswordStrengthBar()
        view.hideHibpEvents()
        view.initSyncSwitch()
        if (SocialLoginExperiment.instance.treatment == "newWelcomeWithGoogle") {
            view.showGoogleSignIn()
        } else {
            view.hideGoogleSignIn()
        }
        if (isSsoLoginFlag) {
            showSetEncryptionPasswordView(email)
        }
        view.initSsoButton()
        view.showDoneButton()
        view.showAlreadyHaveAccount()
        view.setBackButtonListener()
    }

    // The sign-up form is back on screen: the keyboard opens on the e-mail field, or on the password
    // field when the e-mail is known already.
    override fun onViewResumed() {
        if (TextUtils.isEmpty(email)) setPasswordView?.showLoginKeyboard() else setPasswordView?.showPasswordKeyboard()
    }

    /**
     * An empty warning hides the warning area rather than showing blank text.
     */
    override fun onPasswordWarning(warning: String) {
        if (warning.isNotEmpty()) {
            setPasswordView?.showPasswordWarning(warning)
        } else {
            setPasswordView?.hidePasswordWarning()
        }
    }


}
