/*
 * Runs a screen that creates a default shared group and invites team members to it. On first
 * attach it creates the shared group, then fetches the team's members and pending invites. An
 * empty result opens the invitation controls and determines the team type. A non-empty result
 * shows the members who already have access and saves the group. Invite results refresh the
 * invitation list and, for team owners, a seat counter. Saving the group starts a full sync, and
 * createDefaultSharedGroup skips saving once groupCreated is set.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.InviteTeamMembersInteractor
import com.server.auditor.ssh.client.teaminvite.TeamInviteView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.sharing.GroupSharer
import com.server.auditor.ssh.client.interactors.team.DetermineTeamTypeInteractor
import com.server.auditor.ssh.client.interactors.team.FetchExtendedTeamInvitesInteractor
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.repositories.account.AccountUserTypeLocalInfoRepository
import com.server.auditor.ssh.client.repositories.group.GroupCache
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import com.server.auditor.ssh.client.repositories.team.ListPendingInvitesApiRepository
import com.server.auditor.ssh.client.repositories.team.ListTeamMembersApiRepository
import com.server.auditor.ssh.client.repositories.team.SlotsCountLocalInfoRepository
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

class CreateDefaultSharedGroupPresenter: MvpPresenter<TeamInviteView>(),
    InviteTeamMembersInteractor.InviteTeamMembersCallback,
    FetchExtendedTeamInvitesInteractor.Callback,
    DetermineTeamTypeInteractor.Callback,
    GroupSharer.Callback2 {

    /**
     * Results of addTeamMember come back to this presenter through onInviteSent, onInviteAdded and
     * onInviteFailed.
     */
    private val sharedGroupInteractor = InviteTeamMembersInteractor(
        InviteTeamMemberApiRepository(AppServices.appConfig, AppServices.ioDispatcher),
        this
    )

    /**
     * This presenter is passed as the callback that receives the fetched members and invites, or
     * the failure.
     */
    private val teamMemberInteractor: FetchExtendedTeamInvitesInteractor = FetchExtendedTeamInvitesInteractor(
        ListPendingInvitesApiRepository(AppServices.appConfig, AppServices.ioDispatcher),
        ListTeamMembersApiRepository(AppServices.appConfig, AppServices.ioDispatcher),
        this
    )

    /**
     * Reads the account type and slot count from local settings, and its outcome arrives through
     * the team-type callbacks below.
     */
    private val teamInvitesInteractor = DetermineTeamTypeInteractor(
        AccountUserTypeLocalInfoRepository(AppSettings.getInstance().insensitiveKeyValueRepository, Dispatchers.IO),
        SlotsCountLocalInfoRepository(AppSettings.getInstance().insensitiveKeyValueRepository, Dispatchers.IO),
        this
    )

    /**
     * createSharedGroup is called first, on attach; saveInMemoryGroup is called later, from
     * createDefaultSharedGroup.
     */
    private val groupInteractor = GroupSharer(
        GroupCache(),
        ServiceLocator.getInstance().groupDBRepository,
        this
    )

    private val syncServiceHelper: SyncServiceHelper = ServiceLocator.getInstance().syncServiceHelper

    /**
     * Holds the text of the input field; onInvitePressed sends it as the invite email.
     */
    private var groupName = ""
    private var role = ""
    private val teamMembers = TeamMemberItemList()
    /**
     * Set only by onTeamOwner, so seat counting happens only for team owners.
     */
    private var countingEnabled = false
    private var selectedCount = 0
    /**
     * Seats available to invitees, for example 5 seats gives 4.
     */
    private var totalCount = 0
    private var groupCreated = false

    /**
     * The button is disabled for a blank name, or when counting and every seat is taken; for
     * example, with totalCount 4 and selectedCount 4 it stays disabled.
     */
    private fun updateViewState() {
        if (groupName.isBlank() || groupName.isEmpty()) {
            viewState.disableInviteButton()
        } else {
            if (countingEnabled && selectedCount == totalCount)
                viewState.disableInviteButton()
            else
                viewState.enableInviteButton()
        }
    }

    private fun createDefaultSharedGroup() {
        presenterScope.launch {
            // isActive stops the save if the presenter's scope is already cancelled.
            if (!groupCreated && isActive)
                groupInteractor.saveInMemoryGroup()
        }
    }

    fun setGroupName(text: String) {
        this.groupName = text
        updateViewState()
    }

    override fun onTrialType() {

    }

    override fun onUnknownType() {
        viewState.navigateDone()
    }

    override fun onInviteSent(list: List<InviteMemberItem>) {
        viewState.updateInvitationsList(list)
        createDefaultSharedGroup()
    }

    override fun onInviteAdded(list: List<InviteMemberItem>) {
        viewState.updateInvitationsList(list)

        // Each added invite takes a seat and each failed one frees it, so the counter matches the
        // pending invites.
        if (countingEnabled) {
            selectedCount++
            viewState.showTeamSeats(selectedCount, totalCount)
            updateViewState()
        }
    }

    override fun onInviteFailed(list: List<InviteMemberItem>) {
        viewState.updateInvitationsList(list)

        if (countingEnabled) {
            selectedCount--
            viewState.showTeamSeats(selectedCount, totalCount)
            updateViewState()
        }
    }

    override fun onTeamMembersLoaded(items: List<TeamMemberItem>) {
        viewState.hideFetchingTeamInfoProgress()

        // No members yet, so the invite controls are set up with the button disabled until a name
        // is typed.
        if (items.isEmpty()) {
            viewState.showInvitationViews()
            viewState.initDefaultRole(DEFAULT_ROLE)
            viewState.initInviteButton()
            viewState.initRolePicker()
            viewState.initInviteEmailText()
            viewState.disableInviteButton()
            presenterScope.launch {
                teamInvitesInteractor.determineTeamType()
            }
        } else {
            // All items are kept, but only members with granted access and no pending invite are
            // listed.
            teamMembers.addAll(items)
            val existedMemberItemList = items.filter {
                it.isAccessGranted && !it.isPendingInvite
            }
            if (existedMemberItemList.isNotEmpty()) {
                viewState.showExistedMembersList(existedMemberItemList)
            }
            createDefaultSharedGroup()
        }
    }

    override fun onFailed() {
        viewState.hideFetchingTeamInfoProgress()
        viewState.showCouldNotFetchTeamInfo()
    }

    override fun onFirstViewAttach() {
        viewState.initDoneButton()
        viewState.showFetchingTeamInfoProgress()
        // Both calls share one coroutine, so createSharedGroup runs before the fetch.
        presenterScope.launch {
            groupInteractor.createSharedGroup()
            teamMemberInteractor.fetchExtendedTeamInvites(this)
        }
    }

    override fun onTeamOwner(seats: Int) {
        countingEnabled = true
        // One seat is taken off the total, so 5 seats allow 4 invites.
        totalCount = seats - 1
        selectedCount = 0
        viewState.showTeamSeats(selectedCount, totalCount)
    }

    fun onRetryClicked() {
        viewState.navigateDone()
    }

    fun onCloseClicked() {
        viewState.navigateDone()
    }

    fun onInvitePressed() {
        // The values are copied before the field is cleared, and updateViewState then re-checks
        // the now-empty name.
        val email = groupName
        val role = role
        viewState.clearInviteEmailText()
        updateViewState()
        presenterScope.launch {
            sharedGroupInteractor.addTeamMember(email, role)
        }
    }

    fun setRole(role: String) {
        this.role = role
    }

    /**
     * Setting the flag first makes later createDefaultSharedGroup calls skip saving.
     */
    override fun onGroupSaved() {
        groupCreated = true
        presenterScope.launch {
            syncServiceHelper.startFullSync()
        }
    }

    override fun onSharedGroupCreated(group: GroupDBModel) {
        // The view takes a list, so the single group is wrapped in a one-item list.
        viewState.initDefaultSharedGroupView(listOf(GroupItem(group)))
    }

    companion object {
        /**
         * Passed only to initDefaultRole; the role field stays empty until setRole is called.
         */
        private const val DEFAULT_ROLE: Int = 1
    }

}
