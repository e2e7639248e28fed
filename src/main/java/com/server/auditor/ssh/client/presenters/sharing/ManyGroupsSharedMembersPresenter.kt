/*
 * Drives the members screen that follows sharing several groups. On first attach it keeps only the
 * passed members whose access is granted and whose invite is not pending. It shows them, or hides
 * the list and subtitle when none qualify, and sets up the done button. It then loads the shared
 * groups by local id in a coroutine and shows them when the interactor calls onSharedGroupsLoaded.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.teaminvite.MembersView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.groups.ListPassedSharedGroupsInteractor
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

class ManyGroupsSharedMembersPresenter constructor(
    private val sharedGroupsIds: LongArray,
    private val memberItems: TeamMemberItemList
) : MvpPresenter<MembersView>(),
    ListPassedSharedGroupsInteractor.ListPassedSharedGroupsCallback {

    private val groupsInteractor = ListPassedSharedGroupsInteractor(
        ServiceLocator.getInstance().groupDBRepository,
        Dispatchers.IO,
        this
    )

    override fun onFirstViewAttach() {
        val activeMembers = mutableListOf<TeamMemberItem>()
        for (member in memberItems) {
            // A member with access granted but a pending invite is left out, as is any member
            // without access.
            if (member.isAccessGranted && !member.isPendingInvite) {
                activeMembers.add(member)
            }
        }

        // An empty result hides the list and subtitle instead of showing an empty list.
        if (activeMembers.isEmpty()) {
            viewState.hideMembersListAndSubtitle()
        } else {
            viewState.initMembersListView(activeMembers)
        }
        viewState.initDoneButton()

        // The group load starts only after the members view is set up. Its result comes back
        // through the callback below.
        presenterScope.launch {
            groupsInteractor.fetchSharedGroupsByLocalIds(sharedGroupsIds)
        }
    }

    override fun onSharedGroupsLoaded(groups: List<GroupItem>) {
        viewState.initSharedGroupsListView(groups)
    }

    fun onCancelClicked() {
        viewState.navigateDone()
    }

    fun onCloseClicked() {
        viewState.navigateDone()
    }
}
