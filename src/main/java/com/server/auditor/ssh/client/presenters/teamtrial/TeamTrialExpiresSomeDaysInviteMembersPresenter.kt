/*
 * Drives a team-trial screen that lists shared groups and collects member invites. Loading is a
 * chain of callbacks: the first view attach asks for the local ids of shared groups. Those ids
 * feed a fetch of the groups, and the loaded list initialises the view. A subtitle with daysCount
 * is added only when showSubtitle is true. Each add-member click sends the email with the role
 * last passed to setMemberRole, and every invite callback pushes the resulting list to the view.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.InviteTeamMembersInteractor
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialInviteView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.groups.ListPassedSharedGroupsInteractor
import com.server.auditor.ssh.client.interactors.groups.LocalSharedGroupsInteractor
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

class TeamTrialExpiresSomeDaysInviteMembersPresenter(
    private val daysCount: Long,
    private val showSubtitle: Boolean
) :
    MvpPresenter<TeamTrialInviteView>(), InviteTeamMembersInteractor.InviteTeamMembersCallback,
    ListPassedSharedGroupsInteractor.ListPassedSharedGroupsCallback,
    LocalSharedGroupsInteractor.LocalSharedGroupsCallback {

    private val localSharedGroupsInteractor: LocalSharedGroupsInteractor
    private val listPassedSharedGroupsInteractor: ListPassedSharedGroupsInteractor
    private val inviteTeamMembersInteractor: InviteTeamMembersInteractor
    /**
     * Role sent with each invite. It stays "Member" until setMemberRole changes it, and it is read
     * when the click's coroutine runs, not when the click happens.
     */
    private var memberRole: String = "Member"

    init {
        val groupDbRepository = ServiceLocator.getInstance().groupDBRepository
        localSharedGroupsInteractor = LocalSharedGroupsInteractor(groupDbRepository, this)
        val groupDbRepositoryListGroups = ServiceLocator.getInstance().groupDBRepository
        // The group fetch is given Dispatchers.IO directly, while the invite repository uses the
        // app-wide ioDispatcher from AppServices.
        listPassedSharedGroupsInteractor = ListPassedSharedGroupsInteractor(
            groupDbRepositoryListGroups,
            Dispatchers.IO,
            this
        )
        val inviteTeamMemberApiRepository = InviteTeamMemberApiRepository(
            AppServices.appConfig,
            AppServices.ioDispatcher
        )
        inviteTeamMembersInteractor =
            InviteTeamMembersInteractor(inviteTeamMemberApiRepository, this)
    }

    /**
     * Second step of loading: passes the shared-group ids on to the fetch, whose result arrives in
     * onSharedGroupsLoaded.
     */
    override fun onLocalIdsLoaded(idsArray: LongArray) {
        presenterScope.launch {
            listPassedSharedGroupsInteractor.fetchSharedGroupsByLocalIds(idsArray)
        }
    }

    override fun onSharedGroupsLoaded(list: List<GroupItem>) {
        presenterScope.launch {
            viewState.initView(list)
            if (showSubtitle) {
                viewState.showSubtitleWithDaysCount(daysCount)
            }
        }
    }

    override fun onInviteSent(list: List<InviteMemberItem>) {
        presenterScope.launch {
            viewState.updateInvitingMembersList(list)
        }
    }

    /**
     * Only a successful add clears the email field, so a sent or failed invite leaves any typed
     * text in place.
     */
    override fun onInviteAdded(list: List<InviteMemberItem>) {
        presenterScope.launch {
            viewState.clearTeamMemberEmailField()
            viewState.updateInvitingMembersList(list)
        }
    }

    override fun onInviteFailed(list: List<InviteMemberItem>) {
        presenterScope.launch {
            viewState.updateInvitingMembersList(list)
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            localSharedGroupsInteractor.getLocalIdsOfSharedGroups()
        }
    }

    fun onAddAnotherMemberButtonClicked(email: String) {
        presenterScope.launch {
            val role = memberRole
            // The blank check already covers the empty case, so an email such as "   " is dropped
            // without any call or view update.
            if (!email.isNullOrEmpty() && !email.isNullOrBlank()) {
                inviteTeamMembersInteractor.addTeamMember(email, role)
            }
        }
    }

    fun onDoneButtonClicked() {
        presenterScope.launch {
            viewState.doneInviteProcess()
        }
    }

    fun setMemberRole(role: String) {
        memberRole = role
    }

    companion object
}
