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
import com.server.auditor.ssh.client.interactors.auth.SignUpInteractor
import com.server.auditor.ssh.client.interactors.keys.KeyGenerationInteractor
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
import com.server.auditor.ssh.client.sync.encryption.SignUpRepository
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

class LoginRegistrationPresenter : ViewModel(), LoginPresenter, LoginInteractor.LoginView,
    KeyGenerationInteractor.KeyGenerationCallback, ResetPasswordInteractor.Callback,
    HibpInteractor.HibpCallback, SignUpInteractor.Callback, RegistrationInteractor.RegistrationCallback,
    LogoutInteractor.Callback2, AccountInteractor.Callback{

    private lateinit var mainView: LoginPresenter.LoginView2
    private var loginView: LoginPresenter.LoginView? = null
    private var setPasswordView: LoginPresenter.SetPasswordView? = null
    private var action: String? = null
    private var email: String = ""
    private var syncLogin: String? = null
    private var syncPassword: String? = null
    private var isSsoLoginFlag = false
    private var keysSynced = false
    private var isTrialRegistration = false
    private var googleSignInClient: GoogleSignInClient? = null
    private lateinit var firebaseAuth: FirebaseAuth
    private var passwordJob: Job? = null

    private var authResponse: AuthResponseModel? = null

    private var encodedPassword = ByteArray(0)
    private var futureType = 109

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

    private val keyValueRepository = PurchaseTokenStorage(AppSettings.getInstance().insensitiveKeyValueRepository)
    private val keyValueStorage = SubscriptionSkuStorage(AppSettings.getInstance().insensitiveKeyValueRepository)
    private val accountInteractor = AccountInteractor(CheckUsernameApiRepo(AppServices.appConfig,
        AppServices.ioDispatcher, AppServices.gson), this)
    private val loginInteractor = LoginInteractor(GrpcLoginClient(),
        AuthRepository(AppServices.appConfig, AppServices.ioDispatcher, AppServices.gson),
        databaseRepository, SrpClientSession(), AuthRequestFactory(),
        MobileDeviceFactory(MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage), this)
    private val syncKeysInteractor =
        KeyGenerationInteractor(AppSettings.getInstance().keyValueStorage, this)
    private val sessionInteractor = SessionDisconnector(SessionManager.getInstance())
    private val resetPasswordInteractor =
        ResetPasswordInteractor(ResetPasswordRepository(AppServices.appConfig, AppServices.ioDispatcher), this)
    private val hibpInteractor = HibpInteractor(this, AppServices.ioDispatcher)
    private val registrationInteractor = SignUpInteractor(SignUpRepository(AppServices.appConfig,
        AppServices.ioDispatcher, AppServices.gson),
        keyValueRepository, keyValueStorage,
        PackageNameProvider(TermiusApplication.getTermiusAppContext() as Application),
        AnalyticsTracker.getInstance(), this)
    private val trialInteractor = RegistrationInteractor(TeamApiService(AppServices.appConfig,
        AppServices.ioDispatcher, AppServices.gson),  AnalyticsTracker.getInstance(),this)
    private val logoutInteractor = LogoutInteractor(LogoutApiRepository(AppServices.appConfig,
        AppServices.ioDispatcher), this)
    private val switchSyncInteractor = SyncIdentitiesPreference(
        AppSettings.getInstance().insensitiveKeyValueRepository)
    private val syncInteractor = SyncServiceWrapper(ServiceLocator.getInstance().syncServiceHelper)
    private val syncEnabler = SubscriptionUpdater(ServiceLocator.getInstance().syncServiceHelper)

    private fun showMainView() {
        mainView.hideProgress()
        mainView.openMainScreen()
    }

    private fun startLogin(pin: String? = null) {
        if (pin == null) {
            mainView.showProgress()
        }
        loginView?.showProgress()
        val authenticationCredentials = LoginInteractor.AuthenticationCredentials(email, encodedPassword, pin)
        viewModelScope.launch {
            loginInteractor.login(authenticationCredentials)
        }
    }

    private fun startLoginAfterRegistration() {
        mainView.showProgress()
        loginView?.showProgress()
        val authenticationCredentials = LoginInteractor.AuthenticationCredentials(email, encodedPassword, null)
        viewModelScope.launch {
            loginInteractor.loginLegacy(authenticationCredentials)
        }
    }

    private fun showEncryptionPasswordView(email : String?) {
        loginView?.setTitle(TermiusApplication.getTermiusAppContext().getString(R.string.enter_encryption_password_title))
        loginView?.setSubtitle(email)
        loginView?.setActionButtonText(TermiusApplication.getTermiusAppContext().getString(R.string.done))
        loginView?.hideGoogleButton()
        loginView?.hideEmailInput()
    }

    private fun showSetEncryptionPasswordView(email: String?) {
        setPasswordView?.setTitle(TermiusApplication.getTermiusAppContext().getString(R.string.set_encryption_password_title))
        setPasswordView?.setSubtitle(email)
        setPasswordView?.setSubmitButtonText(TermiusApplication.getTermiusAppContext().getString(R.string.done))
        setPasswordView?.hidePasswordHint()
        setPasswordView?.hideGoogleButton()
        setPasswordView?.hideStrengthMeter()
        setPasswordView?.hideEmailInput()
    }

    private fun updateSyncView() {
         if (!keysSynced) {
            setPasswordView?.disableContinueButton()
        } else {
            setPasswordView?.enableContinueButton()
        }
    }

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
                syncKeysInteractor.generateKeys(apiKey, sEmail, bs)
            }
        }
    }

    private fun continueRegistration() {
        val sEmail = email
        val encodeHexPassword = CharBytesConverter.toPasswordHash(encodedPassword)
        viewModelScope.launch {
            registrationInteractor.signUp(sEmail, encodeHexPassword)
        }
    }

    private fun continueTrialRegistration() {
        val sEmail = email
        val isTeamTrial = futureType == 117
        viewModelScope.launch {
            trialInteractor.register(sEmail, encodedPassword,
                isTeamTrial, futureType, isSsoLoginFlag)
        }
    }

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

    private fun onFirebaseSignIn(task: Task<*>) {
        if (task.isSuccessful) {
            val user = firebaseAuth.currentUser
            if (user != null) {
                val email = user.email
                if (email != null) {
                    if (loginView != null) {
                        loginView?.setEmail(email)
                    } else {
                        setPasswordView?.setEmailText(email)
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

    private fun handleIntentAction() {
        if (action == "sa_action_login") {
            mainView.showLoginScreen()
        } else if (AppSettings.getInstance().isSyncEnabled && !TextUtils.isEmpty(syncLogin) && !TextUtils.isEmpty(syncPassword)) {
            if (syncPassword != null && syncLogin != null) {
                syncEnabler.update(TermiusApplication.getTermiusAppContext(), syncLogin!!, syncPassword!!)
            }
        } else if (action == "sa_action_registration_for_trial") {
            isTrialRegistration = true
            mainView.showRegistrationScreen()
        } else {
            mainView.showRegistrationScreen()
        }
    }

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

    override fun onLoginUnexpectedError() {
        mainView.hideProgress()
        mainView.enableControls()
        val errorMessage = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
        loginView?.showError(errorMessage)
        loginView?.showErrorDetails(errorMessage)
    }

    override fun onHibpCheckStarted() {
        setPasswordView?.showHibpProgress()
    }

    override fun onHibpCheckFinished() {
        setPasswordView?.hideHibpProgress()
    }

    override fun onLoginCompleted() {
        mainView.hideProgress()
        showMainView()
    }

    override fun onRegistrationInProgress() {
        setPasswordView?.showProgress()
        mainView.showProgress()
        setPasswordView?.disableInputs()
    }

    override fun onApiError(error: String) {
        timber.log.Timber.e("Error calling the API")
        Toast.makeText(TermiusApplication.getTermiusAppContext(), error, Toast.LENGTH_SHORT).show()
    }

    override fun onPinLocked(pinLockState: Int?) {
        mainView.hideProgress()
        mainView.enableControls()
        loginView?.hideProgress()
        loginView?.showPinLockState(pinLockState)
    }

    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        mainView.hideKeyboard()
        mainView.hideProgress()
        loginView?.hideProgress()
        if (error.isAuthiCodeRequired) {
            mainView.requestAuthyCode()
        } else if (error.isAuthyCode) {
            mainView.showAuthyError(error.authyError)
        }
    }

    override fun onShowLoginRequested() {
        mainView.showLoginScreen()
    }

    override fun onCloseRequested() {
        mainView.finishWithResult(0)
    }

    override fun onLoginClick() {
        checkOnline { status ->
            if (status) {
                val loginView = loginView
                if (loginView?.isInputValid() == true) {
                    startLogin()
                }
            } else {
                mainView.showToast(TermiusApplication.getTermiusAppContext().getString(R.string.toast_internet_available))
            }
        }
    }

    override fun onSignUpUnexpectedError() {
        setPasswordView?.hideProgress()
        setPasswordView?.showError(TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error))
    }

    override fun onViewDetached(view: LoginPresenter.DetachableView) {
        loginView = null
        setPasswordView = null
        view.close()
    }

    override fun onHibpCheckError() {
        setPasswordView?.showWarning(TermiusApplication.getTermiusAppContext().getString(R.string.hibp_checking_something_went_wrong))
        setPasswordView?.hideFirstSuggestion()
        setPasswordView?.hideSecondSuggestion()
        setPasswordView?.hideHibpProgress()
        setPasswordView?.resetHibpState()
        setPasswordView?.enableContinueButton()
    }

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

    override fun onReplaceLocalData() {
        SessionCleaner.clear(TermiusApplication.getTermiusAppContext())
        if (authResponse != null) {
            continueLogin(authResponse!!)
        }
    }

    override fun onMainViewCreated(loginView: LoginPresenter.LoginView2, intent: Intent?) {
        this.mainView = loginView
        configureGoogleSignIn()
        syncLogin = keyValueRepository.read()
        syncPassword = keyValueStorage.read()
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

    override fun onSyncKeysViewCreated(view: LoginPresenter.SyncKeysView) {
        loginView = null
        setPasswordView = null
        onSwitchSyncKeysAndPasswords(true)
        view.initSyncSwitch()
        view.initFinishButton()
    }

    override fun onLocalDataFound(authResponseModel: AuthResponseModel) {
        authResponse = authResponseModel
        mainView.hideProgress()
        mainView.enableControls()
        mainView.showLocalDataDialog()
    }

    override fun onLoginAfterRegistration() {
        startLoginAfterRegistration()
    }

    override fun onSignUpNetworkError(error: String) {
        setPasswordView?.hideProgress()
        setPasswordView?.showError(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error))
    }

    override fun onResetPasswordSuccess() {
        mainView.hideProgress()
        mainView.showToast(TermiusApplication.getTermiusAppContext().getString(R.string.toast_password_reset_instructions))
    }

    override fun onTrialRegistrationUnexpectedError() {
        mainView.hideProgress()
        setPasswordView?.showError(TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error))
        setPasswordView?.hideProgress()
    }

    override fun onLoginViewCreated(view: LoginPresenter.LoginView) {
        setPasswordView = null
        loginView = view
        view.initToolbar()
        view.initEmailInput()
        view.initPasswordInput()
        if (SocialLoginExperiment.treatment == "newWelcomeWithGoogle") {
            view.showGoogleButton()
        } else {
            view.hideGoogleButton()
        }
        if (isSsoLoginFlag) {
            showEncryptionPasswordView(email)
        } else {
            view.setEmail(email)
        }
        view.initSubmitButton()
        view.initSsoButton()
        view.initForgotPasswordButton()
        view.initSwitchScreenLink()
        view.initBackButton()
    }

    override fun onLoginError(error: String) {
        mainView.hideProgress()
        mainView.enableControls()
        loginView?.showError(error)
        loginView?.hideProgress()
    }

    override fun onAccountRequestFailed() {
        onAccountRequestFinished()
        mainView.showToast(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error))
    }

    override fun onTrialRegistrationNetworkError(error: String) {
        mainView.hideProgress()
        setPasswordView?.showError(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error))
        setPasswordView?.hideProgress()
    }

    override fun onPasswordBreached() {
        setPasswordView?.showPasswordBreached()
    }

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

    override fun onPasswordSuggestions(suggestion: List<String>) {
        if (suggestion.isEmpty()) {
            setPasswordView?.hideFirstSuggestion()
            setPasswordView?.hideSecondSuggestion()
            return
        }
        setPasswordView?.showFirstSuggestion(suggestion[0])
        if (suggestion.size > 1) setPasswordView?.showSecondSuggestion(suggestion[1])
    }

    override fun onPinEntered(pin: String) {
        checkOnline { status ->
            if (!status) {
                mainView.showToast(TermiusApplication.getTermiusAppContext().getString(R.string.toast_internet_available))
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
        mainView.showToast(error)
    }

    override fun onCleared() {
        loginView = null
        setPasswordView = null
        super.onCleared()
    }

    override fun onHibpCheckCancelled() {
        setPasswordView?.resetHibpState()
    }

    override fun onCancel() {
        mainView.finishWithResult(0)
    }

    override fun onMainScreenRequested() {
        mainView.hideProgress()
        mainView.openMainScreen()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 555 is the request code used when launching the Google sign-in intent
        if (requestCode == 555) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    override fun onResetPasswordFailed(e: Exception) {
        mainView.hideProgress()
        mainView.showToast(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error))
    }

    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        loginView?.showError(error.toString())
        loginView?.showErrorDetails(error.toString())
        mainView.hideProgress()
        mainView.enableControls()
    }

    override fun onLoginNetworkError(details: String) {
        mainView.hideProgress()
        mainView.enableControls()
        val errorMessage = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error)
        loginView?.showErrorDetails(errorMessage)
        loginView?.hideProgress()
    }

    override fun onPasswordNotBreached() {
        setPasswordView?.showPasswordNotBreached()
    }

    override fun onHibpCheckAvailable() {
        setPasswordView?.showHibpCheckAvailable()
    }

    override fun onSignUpError(error: String) {
        setPasswordView?.hideProgress()
        setPasswordView?.showError(error)
    }

    override fun onRegisterClick() {
        if (isTrialRegistration) {
            continueTrialRegistration()
        } else {
            continueRegistration()
        }
    }

    override fun onSwitchSyncKeysAndPasswords(isChecked: Boolean) {
        viewModelScope.launch {
            switchSyncInteractor.setEnabled(isChecked)
        }
    }

    override fun onAccountConfigured() {
        syncInteractor.startSync(isTrialRegistration)
        mainView.enableControls()
        mainView.hideProgress()
        sessionInteractor.disconnectAll()
        if (isTrialRegistration) {
            mainView.finishWithResult(1 or 2)
        } else {
            mainView.finishWithResult(1)
        }
    }

    override fun onSyncKeysEnabled() {
        keysSynced = true
        updateSyncView()
    }

    override fun onLegacyLoginRequired(authenticationCredentials: LoginInteractor.AuthenticationCredentials) {
        viewModelScope.launch {
            loginInteractor.loginLegacy(authenticationCredentials)
        }
    }

    override fun onLoginWarning(message: String) {
        mainView.enableControls()
        mainView.hideProgress()
        loginView?.showMessage(message)
    }

    override fun onSyncKeysDisabled() {
        keysSynced = false
        updateSyncView()
    }

    override fun onRegistrationFinished() {
        mainView.hideProgress()
        setPasswordView?.hideProgress()
        setPasswordView?.openSyncKeysScreen()
    }

    override fun onSignUpUnknownError(error: String) {
        setPasswordView?.hideProgress()
        setPasswordView?.showError(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error))
    }

    override fun onLoginRequestFailed() {
        mainView.hideProgress()
        mainView.enableControls()
        val errorMessage = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
        loginView?.showErrorDetails(errorMessage)
        loginView?.hideProgress()
    }

    override fun onLoginBadRequest(error: String) {
        mainView.hideProgress()
        mainView.enableControls()
        loginView?.hideProgress()
        loginView?.showError(error)
        loginView?.showErrorDetails(error)
    }

    override fun onLegacyLoginUnexpectedError() {
        mainView.hideProgress()
        mainView.enableControls()
        val errorMessage = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
        loginView?.showError(errorMessage)
        loginView?.showErrorDetails(errorMessage)
    }

    override fun onGoogleSignInClick() {
        if (googleSignInClient != null) {
            mainView.launchForResult(googleSignInClient!!.signInIntent, 555)
            mainView.showProgress()
        }
    }

    override fun onTrialRegistrationError(details: String) {
        mainView.hideProgress()
        setPasswordView?.showError(TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error))
        setPasswordView?.hideProgress()
    }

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
        setPasswordView?.showStrength(strength)
    }

    override fun onTrialRegistrationFailed(error: String) {
        mainView.hideProgress()
        if (error.isNotEmpty()) {
            setPasswordView?.showError(error)
        } else {
            setPasswordView?.showError(TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error))
        }
        setPasswordView?.hideProgress()
    }

    override fun onLoginFailed(details: String) {
        mainView.hideProgress()
        mainView.enableControls()
        loginView?.showError(details)
        loginView?.hideProgress()
    }

    override fun onAccountRequestFinished() {
        setPasswordView?.hideProgress()
        mainView.hideProgress()
    }

    override fun onResetPasswordSubmit(email: String) {
        mainView.showProgress()
        viewModelScope.launch {
            resetPasswordInteractor.resetPassword(email)
        }
    }

    override fun onResetPasswordNetworkError(e: Exception) {
        mainView.hideProgress()
        mainView.showToast(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error))
    }

    override fun onHibpCheckClick() {
        setPasswordView?.resetHibpState()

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

    override fun onAuthenticated(authResponseModel: AuthResponseModel) {
        authResponse = authResponseModel
        continueLogin(authResponseModel)
    }

    override fun onPasswordLoginFieldEdit(encodedPassword: ByteArray) {
        Arrays.fill(this.encodedPassword, 0.toByte())
        this.encodedPassword = encodedPassword
    }

    override fun onSkipClick() {
        mainView.finishWithResult(0)
    }

    override fun onSetPasswordViewCreated(view: LoginPresenter.SetPasswordView) {
        setPasswordView = view
        view.initToolbar()
        view.initConfirmPasswordInput()
        view.initEmailInput()
        val email = this@LoginRegistrationPresenter.email
        if (!TextUtils.isEmpty(email)) view.setEmailText(email)
        view.setPasswordHint(TermiusApplication.getTermiusAppContext().getString(R.string.set_password_hint))
        view.initStrengthMeter()
        view.initHibpButton()
        view.initSyncSwitch()
        if (SocialLoginExperiment.treatment == "newWelcomeWithGoogle") {
            view.showGoogleButton()
        } else {
            view.hideGoogleButton()
        }
        if (isSsoLoginFlag) {
            showSetEncryptionPasswordView(email)
        }
        view.initSsoButton()
        view.initSubmitButton()
        view.initSwitchScreenLink()
        view.initBackButton()
    }

    override fun onPasswordWarning(warning: String) {
        if (warning.isNotEmpty()) {
            setPasswordView?.showWarning(warning)
        } else {
            setPasswordView?.hideWarning()
        }
    }


}
