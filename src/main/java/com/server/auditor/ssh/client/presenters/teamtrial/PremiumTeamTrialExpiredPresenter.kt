/*
 * Moxy presenter for the screen shown after a team trial, driving a TeamMembersView2 through its
 * viewState. On first attach it either sets up a reduced screen or shows two progress indicators
 * and starts two fetches, one for shared groups and one for team members. Each fetch reports back
 * through callbacks that hide its own progress and then fill, hide or mark its section as failed.
 * Button handlers log analytics and forward to the view. "Decide later" also stores the current
 * time before the account screen opens.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.auth.TeamMembersView2
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.Encryptor
import com.server.auditor.ssh.client.encryption.TrialPlanProvider
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.groups.FetchSharedGroupsApiInteractor
import com.server.auditor.ssh.client.interactors.team.FetchTeamMembersApiInteractor
import com.server.auditor.ssh.client.interactors.teamtrial.ClipboardCopier
import com.server.auditor.ssh.client.interactors.teamtrial.LastShownExpiredScreenDateInteractor
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.ExpiredScreenPrefs
import com.server.auditor.ssh.client.repositories.group.FetchSharedGroupsApiRepository
import com.server.auditor.ssh.client.repositories.group.GroupDecryptor
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class PremiumTeamTrialExpiredPresenter(private val isTrialExpired: Boolean) : MvpPresenter<TeamMembersView2>(),
    FetchSharedGroupsApiInteractor.FetchSharedGroupsCallback,
    LastShownExpiredScreenDateInteractor.ExpiredScreenDateCallback {

    // The team members' and the shared groups' callbacks both have onError/onEmpty: the members' answer by onError2/onEmpty2.
    private val teamMembersCallback = object : FetchTeamMembersApiInteractor.Callback {
        // Qualified with this@PremiumTeamTrialExpiredPresenter because an unqualified call inside
        // this object would resolve to the object's own onMembersLoaded and recurse forever.
        override fun onMembersLoaded(teamMembers: List<TeamMember>) = this@PremiumTeamTrialExpiredPresenter.onMembersLoaded(teamMembers)
        override fun onError() = onError2()
        override fun onEmpty() = onEmpty2()
    }

    /**
     * Gets the presenter itself as callback, so its results arrive in onGroupsFetched, onError and
     * onEmpty. The team key is read from AppSettings once, when the presenter is constructed.
     */
    private val groupsInteractor: FetchSharedGroupsApiInteractor = FetchSharedGroupsApiInteractor(
        FetchSharedGroupsApiRepository(
            AppServices.appConfig(),
            AppServices.ioDispatcher(),
            GroupDecryptor(
                Encryptor(
                    TrialPlanProvider(EncryptionHelper()),
                    AppSettings.getInstance().teamKey
                )
            ),
            AppServices.gson()
        ), this
    )

    /**
     * Reports through teamMembersCallback rather than the presenter, so its errors never reach the
     * groups' onError and onEmpty.
     */
    private val membersInteractor: FetchTeamMembersApiInteractor = FetchTeamMembersApiInteractor(
        FetchTeamMembersApiRepository(
            AppServices.appConfig(),
            AppServices.ioDispatcher()
        ), teamMembersCallback
    )

    /**
     * Results of this interactor come back through onExpiredScreenResult.
     */
    private val trialInteractor = LastShownExpiredScreenDateInteractor(
        ExpiredScreenPrefs(AppSettings.getInstance().insensitiveKeyValueRepository),
        this
    )

    private val clipboardInteractor = ClipboardCopier(AppServices.helpCenter())

    fun onUpgradeButtonPressed() {
        AnalyticsTracker.instance().trackUpgradeClick()
        viewState.showStayPremiumDialog()
    }

    /**
     * Groups' empty callback: unlike onError, it leaves the group progress indicator visible.
     */
    override fun onEmpty() {
        viewState.showNetworkErrorDuringGroupsFetching()
    }

    override fun onGroupsFetched(sharedGroups: List<GroupItem>) {
        viewState.hideGroupProgress()

        // An empty list hides the whole groups section, subtitle included, instead of showing an
        // empty list.
        if (sharedGroups.isEmpty()) {
            viewState.hideGroupsSubtitle()
            viewState.hideGroupsList()
        } else {
            viewState.updateGroupsList(sharedGroups)
        }
    }

    /**
     * Members' error path, reached only through teamMembersCallback.onError.
     */
    fun onError2() {
        viewState.hideMembersProgress()
        viewState.showMembersError()
    }

    fun onMembersLoaded(teamMembers: List<TeamMember>) {
        viewState.hideMembersProgress()

        // Same rule as for groups: no members hides both the subtitle and the list.
        if (teamMembers.isEmpty()) {
            viewState.hideMembersSubtitle()
            viewState.hideMembersList()
        } else {
            viewState.updateMembersList(teamMembers)
        }
    }

    /**
     * Members' empty callback: shows a network error without hiding the members progress
     * indicator.
     */
    fun onEmpty2() {
        viewState.showNetworkErrorDuringTeamMembersFetching()
    }

    override fun onError() {
        viewState.hideGroupProgress()
        viewState.showGroupError()
    }

    fun onCloseButtonPressed() {
        viewState.closeExpiredTeamTrialScreen()
    }

    fun onLearnMorePressed() {
        viewState.showClientNotFoundDialog()
    }

    /**
     * Moxy calls this once, when the first view attaches. Progress indicators are shown before the
     * fetches start, so the callbacks that hide them always come after. In the expired branch no
     * fetch starts and none of the fetch callbacks fire; initButtons runs in both branches.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            if (isTrialExpired) {
                viewState.initViewsWithoutMembersAndSharedGroups()
                viewState.initButtons()
            } else {
                viewState.applyFormattingForTextViews()
                viewState.initViews()
                viewState.showGroupProgress()
                viewState.showMembersProgress()
                groupsInteractor.fetchSharedGroups()
                membersInteractor.fetchTeamMembers()
                viewState.initButtons()
            }
        }
    }

    /**
     * Runs in presenterScope, so the copy is cancelled if the presenter is destroyed first.
     */
    fun copySupportEmailToClipBoard(label: String, text: String) {
        presenterScope.launch {
            clipboardInteractor.copyToClipboard(label, text)
        }
    }

    fun showUsernameForCopy() {
        AnalyticsTracker.instance().trackAccountManagementOpen()
        // With no stored apiKey nothing opens, yet the analytics event above has already been
        // sent.
        AppSettings.getInstance().apiKey?.let { user ->
            viewState.openAccountManagementPage(user.username)
        }
    }

    fun updateUsername() {
        AppSettings.getInstance().apiKey?.let { user ->
            viewState.showCouldNotOpenDialog(user.username)
        }
    }

    fun onDecideLaterButtonPressed() {
        presenterScope.launch {
            AnalyticsTracker.instance().trackDecideLater()
            // Wall-clock epoch milliseconds; saved before showAccountScreen, since both run in
            // order inside the same coroutine.
            val timeInMillis = System.currentTimeMillis()
            trialInteractor.saveLastShownExpiredScreenDate(timeInMillis)
            viewState.showAccountScreen()
        }
    }

    /**
     * Only logs the event and leaves sending the request to the view.
     */
    fun onUpgradeClicked() {
        AnalyticsTracker.instance().trackGetMoreTime()
        viewState.sendGetMoreTimeRequest()
    }

    override fun onExpiredScreenResult(isExpired: Boolean) {
    }

    fun onBackPressed() {
    }

}
