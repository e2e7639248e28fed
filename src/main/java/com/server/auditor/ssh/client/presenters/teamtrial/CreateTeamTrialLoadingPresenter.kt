/*
 * Runs the team-trial setup as a chain of steps: register a new account, log in, save the API key,
 * create the team, then share one group. Each step records its number in
 * sharingData.currentRequest, so a re-attached view resumes at that step instead of starting over.
 * Results come back through the interactor callback overrides at the bottom, which forward to
 * named handlers. Success moves on to the next step, and the last step opens the success screen
 * with the shared group's id. Network failures open the offline screen, and every other failure
 * opens the error screen with sharingData.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.valmenex.terminal.utils.logging.ErrorReporter
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.auth.response.GrpcLoginClient
import com.server.auditor.ssh.client.app.repo.AuthRequestFactory
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.ResultView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.interactors.auth.TrialRegistrationInteractor
import com.server.auditor.ssh.client.interactors.apikey.KeyGenerationInteractor
import com.server.auditor.ssh.client.interactors.sharing.ShareMultipleGroupsSilentlyInteractor
import com.server.auditor.ssh.client.interactors.sync.SyncServiceWrapper
import com.server.auditor.ssh.client.interactors.teamtrial.TeamTrialCreateInteractor
import com.server.auditor.ssh.client.repositories.FullSyncRunner
import com.server.auditor.ssh.client.repositories.account.TeamTrialAccountInfoSaveRepository
import com.server.auditor.ssh.client.sync.device.MobileDeviceFactory
import com.server.auditor.ssh.client.sync.encryption.AuthRepository
import com.server.auditor.ssh.client.sync.encryption.TeamApiService
import com.server.auditor.ssh.client.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.repositories.team.TeamTrialCreateApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.groupasync.GroupSyncManager
import com.server.auditor.ssh.client.utils.groupasync.saveGroupAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Passes itself as the callback to every interactor it builds, so all asynchronous results arrive
 * in this presenter. sharingData is shared mutable state: each step reads it and writes the
 * current step, the group id and nothing else.
 */
class CreateTeamTrialLoadingPresenter(
    private val sharingData: CreateTeamTrialSharingData
) : MvpPresenter<ResultView>(),
    TrialRegistrationInteractor.RegistrationCallback,
    LoginInteractor.LoginView,
    KeyGenerationInteractor.KeyGenerationCallback,
    TeamTrialCreateInteractor.TeamTrialCreateCallback,
    ShareMultipleGroupsSilentlyInteractor.Callback {

    private val keyGenerationInteractor: KeyGenerationInteractor
    private val registrationInteractor: TrialRegistrationInteractor
    private val loginInteractor: LoginInteractor
    /**
     * Built over the per-table database accessors with the IO dispatcher, and only handed to
     * LoginInteractor below.
     */
    private val dbAdapters: LocalDataCounterRepository
    private val teamCreationInteractor: TeamTrialCreateInteractor
    internal val syncServiceWrapper: SyncServiceWrapper
    private val groupSharingInteractor: ShareMultipleGroupsSilentlyInteractor

    fun stub() {}

    /**
     * The order of assignments matters: dbAdapters is passed into LoginInteractor, so Kotlin
     * requires it to be assigned first.
     */
    init {
        dbAdapters = LocalDataCounterRepository(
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
            ServiceLocator.getInstance().lastConnectionDb
        )
        loginInteractor = LoginInteractor(
            GrpcLoginClient(),
            AuthRepository(
                AppServices.appConfig,
                AppServices.ioDispatcher,
                AppServices.gson
            ),
            dbAdapters, SrpClientSession(),
            AuthRequestFactory(),
            MobileDeviceFactory(MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage),
            this
        )
        // Takes the presenter as its callback, so a finished key save reports back through the
        // overrides here.
        keyGenerationInteractor = KeyGenerationInteractor(AppSettings.getInstance().keyValueStorage, this)
        syncServiceWrapper = SyncServiceWrapper(ServiceLocator.getInstance().syncServiceHelper)
        registrationInteractor = TrialRegistrationInteractor(
            TeamApiService(
                AppServices.appConfig,
                AppServices.ioDispatcher,
                AppServices.gson
            ), AnalyticsTracker.getInstance(), this
        )
        teamCreationInteractor = TeamTrialCreateInteractor(
            TeamTrialCreateApiRepository(AppServices.appConfig, AppServices.ioDispatcher),
            TeamTrialAccountInfoSaveRepository(Dispatchers.IO, AppSettings.getInstance()), this
        )
        // Shares groups by their database ids and reports through onSharingComplete or
        // onSharingError.
        groupSharingInteractor = ShareMultipleGroupsSilentlyInteractor(
            GroupDraft(),  ServiceLocator.getInstance().groupDBRepository,  FullSyncRunner(
                ServiceLocator.getInstance().syncServiceHelper
            ), Dispatchers.IO, this
        )

    }

    /**
     * Runs after the team exists; -1 in sharingGroupId means no group id is known yet, so a group
     * must be created before sharing.
     */
    private fun processSharingAfterCreate() {
        resetInvalidGroupId()
        if (sharingData.sharingGroupId == -1L) {
            createSharingGroup()
        } else {
            shareGroup()
        }
    }

    /**
     * The new group's id is only known once the save completes, so the id is copied and sharing
     * starts inside the success callback. If the save reports idInDatabase 42, sharingGroupId
     * becomes 42 and shareGroups receives [42].
     */
    private fun createSharingGroup() {
        val groupSyncManager = GroupSyncManager(
            TermiusApplication.getAppContext(), null, ServiceLocator.getInstance().syncServiceHelper
        )
        val group = GroupDBModel(sharingData.sharingGroupName, null, null, null)
        groupSyncManager.saveGroupAsync(
            group, {
                sharingData.sharingGroupId = group.idInDatabase
                shareGroup()
            }, {}, {}
        )
    }

    /**
     * Clears the sync-in-progress flag, reports the plan to analytics, then saves the API key with
     * the account password. Without an API key the chain stops at the error screen.
     */
    private fun generateKeysForUser(authResponseModel: AuthResponseModel) {
        TermiusApplication.setSyncInProgress(false)
        // billingInfo is null when the response carries no account, and it is passed to analytics
        // as null in that case.
        val billingInfo = authResponseModel.bulkAccountResponse.account?.let {
            UserPlanModel(it.planType, it.userId)
        }
        AnalyticsTracker.getInstance().setUserPlan(sharingData.accountEmail, billingInfo)
        val apiKey = authResponseModel.apiKey
        val accountEmail = sharingData.accountEmail
        if (apiKey != null) {
            presenterScope.launch {
                // The password is converted to bytes from encodedAccountPass, the same way as in
                // registration and login.
                keyGenerationInteractor.saveKey(apiKey, accountEmail, sharingData.encodedAccountPass.toByteArray())
            }
        } else {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    private fun login() {
        presenterScope.launch {
            // Step 2 is recorded inside the coroutine, just before the legacy login request is
            // made.
            sharingData.currentRequest = 2
            // The third credential argument is null here.
            val credentials = LoginInteractor.AuthenticationCredentials(sharingData.accountEmail, sharingData.encodedAccountPass.toByteArray(), null)
            loginInteractor.loginLegacy(credentials)
        }
    }

    /**
     * For any sharing type other than GROUP_SHARING, forces a new group to be created by setting
     * the id to -1. If the host already has a group, this only happens when a non-blank group name
     * was entered; otherwise it always happens. With GROUP_SHARING the stored id is kept and that
     * group is shared as is.
     */
    private fun resetInvalidGroupId() {
        if (sharingData.sharingType != "GROUP_SHARING") {
            if (sharingData.isExistingGroupForHost) {
                if (sharingData.sharingGroupName.isNotEmpty() && !sharingData.sharingGroupName.isBlank()) {
                    sharingData.sharingGroupId = -1L
                }
            } else {
                sharingData.sharingGroupId = -1L
            }
        }
    }

    private fun registerTeamForAccount() {
        // Step 3 is recorded synchronously, before the coroutine starts, unlike steps 1 and 2.
        sharingData.currentRequest = 3
        // The team is created with an empty email list.
        val emails = arrayListOf<String>()
        presenterScope.launch {
            teamCreationInteractor.createTeamTrial(sharingData.teamName, emails)
        }
    }

    /**
     * Step 1: registers the account with the stored email and password. The literal arguments are
     * passed through unchanged.
     */
    private fun registrationNewAccount() {
        presenterScope.launch {
            sharingData.currentRequest = 1
            registrationInteractor.trialRegistration(
                sharingData.accountEmail,
                sharingData.encodedAccountPass.toByteArray(),
                false,
                113,
                false
            )
        }
    }

    // Resumes the stored step: 1 registration, 2 login, 3 team creation, 4 group sharing
    private fun runRequest(index: Int) {
        // Any value other than 1 to 4 matches no branch, so nothing runs and the screen stays on
        // loading.
        when (index) {
            1 -> registrationNewAccount()
            2 -> login()
            3 -> registerTeamForAccount()
            4 -> shareGroup()
        }
    }

    /**
     * Step 4: shares only the single group in sharingGroupId. It is reached from
     * processSharingAfterCreate, from the group-save callback, or when resuming at step 4.
     */
    private fun shareGroup() {
        sharingData.currentRequest = 4
        val groupIds = longArrayOf(sharingData.sharingGroupId)
        presenterScope.launch {
            groupSharingInteractor.shareGroups(groupIds)
        }
    }

    /**
     * A user who is already logged in skips registration and login and goes straight to team
     * creation.
     */
    private fun startRegistration() {
        if (AppSettings.getInstance().isLoggedIn) {
            registerTeamForAccount()
        } else {
            registrationNewAccount()
        }
    }

    /**
     * Each failure handler below launches in presenterScope and only navigates. Network errors
     * open the offline screen; every other failure opens the error screen with sharingData so that
     * it can offer a retry.
     */
    fun onCannotInitializeClientSession() {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    /**
     * Registration success moves to login.
     */
    fun onTrialRegistrationSuccess() {
        presenterScope.launch {
            login()
        }
    }

    override fun onTeamTrialCreationNetworkError() {
        presenterScope.launch {
            viewState.navigateToOfflineScreen(sharingData)
        }
    }

    /**
     * End of the chain: by now sharingGroupId holds either the existing group's id or the id of
     * the group just created.
     */
    fun onShared() {
        presenterScope.launch {
            viewState.navigateToSuccessScreen(sharingData.sharingGroupId)
        }
    }

    fun onAuthIsBlocked(errorCode: Int?) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onRequest2FA(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onLoggedInToTeamWithPersonalData(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onTrialRegistrationFailedUnknown() {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun appIsOutDated(message: String) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onTrialRegistrationNetworkError(message: String) {
        presenterScope.launch {
            viewState.navigateToOfflineScreen(sharingData)
        }
    }

    fun onFail() {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onLoginMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onLoginNetworkError(details: String) {
        presenterScope.launch {
            viewState.navigateToOfflineScreen(sharingData)
        }
    }

    override fun onTeamTrialCreationFailed() {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    /**
     * Continues the chain only when a user token is stored; without one it shows the error screen.
     */
    override fun onReady() {
        presenterScope.launch {
            if (AppSettings.getInstance().userToken != null) {
                // launch does not wait, so OnKeysGeneratedCoroutine and team creation run
                // concurrently rather than in sequence.
                presenterScope.launch(block = OnKeysGeneratedCoroutine(this@CreateTeamTrialLoadingPresenter))
                registerTeamForAccount()
            } else {
                viewState.navigateToErrorScreen(sharingData)
            }
        }
    }

    fun onLegacyLoginRequired(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    /**
     * Navigates first and then sends the message to ErrorReporter, inside the same coroutine.
     */
    override fun onFailure(message: String) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
            ErrorReporter.logError(message)
        }
    }

    fun onTrialRegistrationFailedExistUser() {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onLoginFailed() {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onLoginError(details: String) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onClientNotAgreeServerPublicData() {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    /**
     * These one-line overrides translate the interactor callback interfaces into the named
     * handlers above. Success callbacks continue the chain, and error callbacks end on the error
     * or offline screen.
     */
    override fun onSharingComplete() = onShared()

    override fun onSharingError() = onFail()

    override fun onTrialRegistered() = onTrialRegistrationSuccess()

    override fun onGenericError() = onTrialRegistrationFailedUnknown()

    override fun onError(msg: String) = onTrialRegistrationNetworkError(msg)

    override fun onUserAlreadyExists() = onTrialRegistrationFailedExistUser()

    override fun onErrorMessage(msg: String) = onTrialRegistrationError(msg)

    override fun onUsernameError(msg: String) = onTrialRegistrationFailed(msg)

    /**
     * A successful login leads to key generation through onLoggedIn.
     */
    override fun showLoginSuccess(result: AuthResponseModel) = onLoggedIn(result)

    /**
     * Logging into a team with personal data is treated as a failure here.
     */
    override fun showTeamInvite(result: AuthResponseModel) = onLoggedInToTeamWithPersonalData(result)

    override fun showErrorCode(code: Int?) = onAuthIsBlocked(code)

    /**
     * A null message becomes an empty string; only the navigation depends on it.
     */
    override fun showError(message: String?) = onLoginError(message.orEmpty())

    override fun showErrorMessage(message: String) = onLoginError(message)

    override fun showErrorDetails(details: String) = onLoginError(details)

    /**
     * The two SRP client-session errors both end on the error screen.
     */
    override fun showSrpError() = onCannotInitializeClientSession()

    override fun showSrpPublicDataError() = onClientNotAgreeServerPublicData()

    override fun showGenericError() = onLoginFailed()

    override fun showAuthyError(result: AuthyTokenErrorModel) = onRequest2FA(result)

    override fun showMinimalVersionError(result: MinimalVersionErrorModel) = onLoginMinimalVersionError(result)

    override fun showMessage(message: String) = appIsOutDated(message)

    override fun saveCredentials(credentials: LoginInteractor.AuthenticationCredentials) = onLegacyLoginRequired(credentials)

    /**
     * A currentRequest of -1 means no step has started yet, so the chain begins fresh. Any other
     * value replays the recorded step, for example 3 re-runs team creation.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            if (sharingData.currentRequest != -1) {
                runRequest(sharingData.currentRequest)
            } else {
                startRegistration()
            }
        }
    }

    fun onTrialRegistrationError(message: String) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onTrialRegistrationFailed(message: String) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    fun onUserScheduledToDelete(message: String) {
        presenterScope.launch {
            viewState.navigateToErrorScreen(sharingData)
        }
    }

    /**
     * Hands the login response to generateKeysForUser, which continues with key saving.
     */
    fun onLoggedIn(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            generateKeysForUser(authResponseModel)
        }
    }

    /**
     * After the team is created, the chain continues with group sharing.
     */
    override fun onTeamTrialCreationSuccess() {
        presenterScope.launch {
            processSharingAfterCreate()
        }
    }
}
