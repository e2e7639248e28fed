/*
 * Runs two background jobs at once, silently sharing the given groups and fetching team members
 * and invites, then picks the next screen. The init block builds both interactors with this
 * presenter as their callback. onFirstViewAttach shows progress, resets the shared counter and
 * launches both jobs in presenterScope. Every callback, success or failure, decrements the atomic
 * counter, and the callback that brings it to zero chooses where to navigate. Only
 * onTeamMembersLoaded adds to the member list that decides the screen.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.teaminvite.SharingView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft
import com.server.auditor.ssh.client.interactors.sharing.ShareMultipleGroupsSilentlyInteractor
import com.server.auditor.ssh.client.interactors.team.FetchExtendedTeamInvitesInteractor
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList
import com.server.auditor.ssh.client.repositories.FullSyncRunner
import com.server.auditor.ssh.client.repositories.team.ListPendingInvitesApiRepository
import com.server.auditor.ssh.client.repositories.team.ListTeamMembersApiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.concurrent.atomic.AtomicInteger

class MultipleGroupSharingProcessPresenter(
    private val groupIds: LongArray
) : MvpPresenter<SharingView>(), ShareMultipleGroupsSilentlyInteractor.Callback, FetchExtendedTeamInvitesInteractor.Callback {

    private val groupMembersLoader: ShareMultipleGroupsSilentlyInteractor
    private val teamSharingInteractor: FetchExtendedTeamInvitesInteractor

    private val teamMembers = TeamMemberItemList()

    // Two parallel subtasks: sharing the groups and loading the team members
    private val pendingCount = AtomicInteger(2)

    init {
        val groupDraft = GroupDraft()
        val groupDbRepository = ServiceLocator.getInstance().groupDBRepository
        val syncServiceHelper = ServiceLocator.getInstance().syncServiceHelper
        val fullSyncRunner = FullSyncRunner(syncServiceHelper)
        val dispatcher = Dispatchers.IO
        groupMembersLoader = ShareMultipleGroupsSilentlyInteractor(groupDraft, groupDbRepository, fullSyncRunner, dispatcher, this)

        val listPendingInvitesRepository = ListPendingInvitesApiRepository(AppServices.appConfig, AppServices.getIODispatcher())
        val listTeamMembersRepository = ListTeamMembersApiRepository(AppServices.appConfig, AppServices.getIODispatcher())
        teamSharingInteractor = FetchExtendedTeamInvitesInteractor(listPendingInvitesRepository, listTeamMembersRepository, this)
    }

    /**
     * The callback that moves the counter from 1 to 0 is the one that navigates. With 2 pending,
     * the first finish yields 1 and does nothing, and the second yields 0. decrementAndGet keeps
     * this correct even when the two callbacks arrive on different threads.
     */
    private fun onSubtaskFinished() {
        val remainingCount = pendingCount.decrementAndGet()
        if (remainingCount == 0) {
            // The list stays empty if the member fetch failed or returned nothing, and the user is
            // then sent to invite people. Otherwise the shared-groups screen receives the
            // collected members.
            if (teamMembers.isEmpty()) {
                viewState.navigateInvitationScreen(groupIds)
            } else {
                viewState.navigateGroupsAreSharedScreen(groupIds, teamMembers)
            }
        }
    }

    /**
     * A sharing error still counts as a finished subtask, so navigation happens anyway and this
     * presenter reports no error to the view.
     */
    override fun onSharingError() {
        onSubtaskFinished()
    }

    override fun onSharingComplete() {
        onSubtaskFinished()
    }

    /**
     * Members are added before the decrement, so the list is filled by the time the final callback
     * reads it.
     */
    override fun onTeamMembersLoaded(items: List<TeamMemberItem>) {
        teamMembers.addAll(items)
        onSubtaskFinished()
    }

    override fun onFailed() {
        onSubtaskFinished()
    }

    override fun onFirstViewAttach() {
        viewState.showInfiniteProgress()
        // The count is set before either launch, so neither job can finish against a stale count.
        pendingCount.set(2)
        presenterScope.launch {
            groupMembersLoader.shareGroups(groupIds)
        }
        presenterScope.launch {
            // The launched coroutine's own scope is passed to the interactor as its argument.
            teamSharingInteractor.fetchExtendedTeamInvites(this)
        }
    }

    fun onEmptyAction() {

    }
}
