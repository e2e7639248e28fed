/*
 * Shows the groups shared during the team-trial flow. On first attach it asks the interactor to
 * load shared groups for the single local id groupId. The interactor's callback then hands the
 * resulting GroupItem list to the view, and Done closes the screen.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialGroupsView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.groups.ListPassedSharedGroupsInteractor
import com.server.auditor.ssh.client.app.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class TeamTrialExpiresSomeDaysWasSharedPresenter(
    private val groupId: Long
) : MvpPresenter<TeamTrialGroupsView>(), ListPassedSharedGroupsInteractor.ListPassedSharedGroupsCallback {
    private val sharingInteractor: ListPassedSharedGroupsInteractor

    init {
        val serviceLocator = ServiceLocator.getInstance()
        val groupDBRepository =
            serviceLocator.groupDBRepository

        sharingInteractor = ListPassedSharedGroupsInteractor(
            groupDBRepository,
            Dispatchers.IO,
            this
        )
    }

    /**
     * Called by the interactor when loading finishes; the list is passed to the view unchanged.
     */
    override fun onSharedGroupsLoaded(groups: List<GroupItem>) {
        viewState.initView(groups)
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            sharingInteractor.fetchSharedGroupsByLocalIds(longArrayOf(groupId))
        }
    }

    fun onDoneButtonPressed() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }
}
