/*
 * Drives a master-password re-login screen by passing the username and encoded password from the
 * view into LoginInteractor and relaying each result back to the view. On a success or team-invite
 * callback, the API key from the response goes to TwoFactorInteractor.updateKey together with the
 * stored username and password. When onReady arrives, the password is zeroed, sessions are
 * disconnected, the stored profile is reset, sync starts and the main screen opens. Every view
 * update runs in viewModelScope, and attachMainView must be called before any callback fires.
 */
package com.server.auditor.ssh.client.presenters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.auth.response.GrpcLoginClient
import com.server.auditor.ssh.client.app.repo.AuthRequestFactory
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.interactors.session.SessionDisconnector
import com.server.auditor.ssh.client.interactors.apikey.TwoFactorInteractor
import com.server.auditor.ssh.client.sync.device.MobileDeviceFactory
import com.server.auditor.ssh.client.sync.encryption.AuthRepository
import com.server.auditor.ssh.client.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import java.util.Arrays
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class MasterPasswordPresenter : ViewModel(), MasterPasswordView, LoginInteractor.LoginView, TwoFactorInteractor.TwoFactorCallbacks {

    /**
     * Starts empty, so accept2Fa returns early until login has stored a password; login and
     * onReady zero-fill the array before replacing it.
     */
    private var encodedPassword: ByteArray = ByteArray(0)
    private val preferences = AppSettings.getInstance().preferences
    /**
     * lateinit, so any callback that runs before attachMainView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainView: MasterPasswordView.MainView
    private val loginInteractor: LoginInteractor
    private val twoFactorInteractor: TwoFactorInteractor
    private val sessionHelper: SessionDisconnector
    private val loginDataSource: LocalDataCounterRepository
    /**
     * Set only by a login call that passes its checks, then reused by accept2Fa and
     * continueReLogin.
     */
    private var username: String = ""

    init {
        // Built on Dispatchers.IO over the local tables from ServiceLocator, and handed to
        // LoginInteractor.
        loginDataSource = LocalDataCounterRepository(
                Dispatchers.IO,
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
                ServiceLocator.getInstance().lastConnectionDb,
        )
        // This presenter is passed as the LoginView, so login outcomes come back through the show,
        // save and onReady overrides below.
        loginInteractor = LoginInteractor(
            GrpcLoginClient(),
            AuthRepository(
                AppServices.appConfig(),
                AppServices.ioDispatcher(),
                AppServices.gson()
            ),
            loginDataSource,
            SrpClientSession(),
            AuthRequestFactory(),
            MobileDeviceFactory(
                MobileDeviceHelper(),
                AppSettings.getInstance().keyValueStorage
            ),
            this
        )

        // This presenter is also the callback target for TwoFactorInteractor.
        twoFactorInteractor = TwoFactorInteractor(AppSettings.getInstance().keyValueStorage, this)
        sessionHelper = SessionDisconnector(SessionManager.getInstance())
    }

    /**
     * Marks the app unauthorized before updating the key. The username and password reference are
     * copied into locals first, so the launched coroutine uses the values current at this call. If
     * apiKey is null, nothing is launched.
     */
    private fun continueReLogin(authResponseModel: AuthResponseModel) {
        TermiusApplication.setAuthorized(false)
        val apiKey = authResponseModel.apiKey
        val username = username
        val password = encodedPassword
        apiKey?.let {
            viewModelScope.launch {
                twoFactorInteractor.updateKey(
                    it,
                    username,
                    password
                )
            }
        }
    }

    /**
     * Error callbacks share one pattern: inside viewModelScope they call showLoading then
     * hideLoading, then show a message built from a string resource or the given text.
     */
    override fun showSrpError() {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            mainView.showErrorDialog(
                TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
            )
        }
    }

    /**
     * Passes the nullable code straight to showBlockedError, which must handle null.
     */
    override fun showErrorCode(errorCode: Int?) {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            mainView.showBlockedError(errorCode)
        }
    }

    /**
     * Hides auth progress rather than the loading indicator before reporting the token error.
     */
    override fun showAuthyError(error: AuthyTokenErrorModel) {
        viewModelScope.launch {
            mainView.onAuthProgressHidden()
            mainView.onAuthyTokenError(error)
        }
    }

    /**
     * A blank username such as "  " or an empty password returns silently, with no view feedback
     * and no change to the stored state.
     */
    override fun login(username: String, encodedPassword: ByteArray) {
        if (username.isBlank() || encodedPassword.isEmpty())
            return
        this.username = username
        // Wipe the previous password before replacing it
        Arrays.fill(this.encodedPassword, 0)
        this.encodedPassword = encodedPassword
        viewModelScope.launch {
            // The third argument is null because no second-factor code exists yet; accept2Fa sends
            // the same credentials with a code.
            loginInteractor.login(LoginInteractor.AuthenticationCredentials(username, this@MasterPasswordPresenter.encodedPassword, null))
        }
    }

    override fun showTeamInvite(authResponseModel: AuthResponseModel) {
        viewModelScope.launch {
            mainView.hideLoading()
        }
        // Runs outside the coroutine, so the key update is launched immediately on the calling
        // thread while hideLoading is only queued.
        continueReLogin(authResponseModel)
    }

    override fun showMessage(message: String) {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            mainView.showErrorDialog(message)
        }
    }

    /**
     * Resends the credentials stored by the last login together with the code, and does nothing if
     * login never stored any.
     */
    override fun accept2Fa(code: String) {
        if (username.isBlank() || encodedPassword.isEmpty())
            return
        viewModelScope.launch {
            loginInteractor.login(LoginInteractor.AuthenticationCredentials(username, encodedPassword, code))
        }
    }

    override fun attachMainView(mainView: MasterPasswordView.MainView) {
        this.mainView = mainView
    }

    /**
     * The dialog text is the error model's toString output.
     */
    override fun showMinimalVersionError(error: MinimalVersionErrorModel) {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            mainView.showErrorDialog(error.toString())
        }
    }

    /**
     * The details argument is not shown; the dialog uses a fixed network-error string.
     */
    override fun showErrorDetails(details: String) {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            mainView.showErrorDialog(
                TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_network_error)
            )
        }
    }

    /**
     * The password is wiped first, so the stored credentials are gone before the remaining steps
     * run.
     */
    override fun onReady() {
        viewModelScope.launch {
            Arrays.fill(encodedPassword, 0)
            encodedPassword = ByteArray(0)
            mainView.hideLoading()
            mainView.showLoading()

            // All open sessions are disconnected before the profile is reset and sync starts.
            sessionHelper.disconnectAll()
            // Removes the "unauthorized_request" flag; apply writes it asynchronously.
            preferences
                .edit()
                .remove("unauthorized_request")
                .apply()
            AppSettings.getInstance().setUserProfile(null)

            // Sync starts before openMainScreen, so it is already running when navigation happens.
            ServiceLocator.getInstance().syncServiceHelper.startProfileAndBulkSync()
            mainView.openMainScreen()
        }
    }

    /**
     * Forwards the credentials unchanged to the legacy login path.
     */
    override fun saveCredentials(credentials: LoginInteractor.AuthenticationCredentials) {
        viewModelScope.launch {
            loginInteractor.loginLegacy(credentials)
        }
    }

    override fun onFailure(message: String) {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            // Uses the view's key-generation error display rather than the generic dialog.
            mainView.showKeyGenerationError(message)
        }
    }

    override fun showGenericError() {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            mainView.showErrorDialog(
                TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
            )
        }
    }

    override fun showError(details: String?) {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            mainView.showErrorDialog(details)
        }
    }

    override fun showSrpPublicDataError() {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            mainView.showErrorDialog(
                TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
            )
        }
    }

    override fun showErrorMessage(message: String) {
        viewModelScope.launch {
            mainView.showLoading()
            mainView.hideLoading()
            // The message goes to the scheduled-deletion display, not an error dialog.
            mainView.showScheduledDeletion(message)
        }
    }

    /**
     * Same flow as showTeamInvite: hide loading, then continue with the response's API key.
     */
    override fun showLoginSuccess(authResponseModel: AuthResponseModel) {
        viewModelScope.launch {
            mainView.hideLoading()
        }
        continueReLogin(authResponseModel)
    }
}
