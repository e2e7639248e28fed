/*
 * Loads the team trial screen's data through a chain of interactor callbacks that starts when the
 * first view attaches. groupLoader reads the local ids of shared groups. onLocalIdsLoaded passes
 * them to groupUpdater, and onSharedGroupsLoaded hands the groups and teamTrialId to the view
 * before asking planLoader for the team members. planLoader ends the chain through
 * onMembersLoaded, onEmpty or onError, and each of these clears the members progress. Each
 * callback and button handler does its view work in a coroutine launched in presenterScope.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialMembersView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.groups.ListPassedSharedGroupsInteractor
import com.server.auditor.ssh.client.interactors.groups.LocalSharedGroupsInteractor
import com.server.auditor.ssh.client.interactors.team.FetchTeamMembersApiInteractor
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * teamTrialId is only forwarded to the view through initView, together with the loaded groups.
 */
class TeamTrialExpiresSomeDaysManagePlanPresenter(private val teamTrialId: Long)
    : MvpPresenter<TeamTrialMembersView>(),
      LocalSharedGroupsInteractor.LocalSharedGroupsCallback,
      ListPassedSharedGroupsInteractor.ListPassedSharedGroupsCallback,
      FetchTeamMembersApiInteractor.Callback {

    /**
     * This is the first step of the chain, and it reports back through onLocalIdsLoaded.
     */
    private val groupLoader = LocalSharedGroupsInteractor(
        ServiceLocator.getInstance().groupDBRepository,
        this
    )
    /**
     * This is the second step: it reads the groups for the ids it is given and reports through
     * onSharedGroupsLoaded.
     */
    private val groupUpdater = ListPassedSharedGroupsInteractor(
        ServiceLocator.getInstance().groupDBRepository,
        Dispatchers.IO,
        this
    )
    /**
     * This is the last step, and it is started only from onSharedGroupsLoaded, so members are
     * never requested before initView has run.
     */
    private val planLoader = FetchTeamMembersApiInteractor(
        FetchTeamMembersApiRepository(
            AppServices.syncRestInterfaceFactory,
            AppServices.ioDispatcher
        ),
        this
    )

    // callback for LocalSharedGroupsInteractor.LocalSharedGroupsCallback
    override fun onLocalIdsLoaded(idsArray: LongArray) {
        presenterScope.launch {
            groupUpdater.fetchSharedGroupsByLocalIds(idsArray)
        }
    }

    // callback for ListPassedSharedGroupsInteractor.ListPassedSharedGroupsCallback
    override fun onSharedGroupsLoaded(list: List<GroupItem>) {
        presenterScope.launch {
            viewState.initView(list, teamTrialId)
            // the members' list is made by initView: fetched after it
            planLoader.fetchTeamMembers()
        }
    }

    // callback for FetchTeamMembersApiInteractor.Callback
    override fun onMembersLoaded(teamMembers: List<TeamMember>) {
        presenterScope.launch {
            // The progress is hidden before the update, as in onEmpty and onError, so each outcome
            // clears the members progress.
            viewState.hideMembersProgress()
            viewState.updateMembersList(teamMembers)
        }
    }

    // callback for FetchTeamMembersApiInteractor.Callback
    override fun onEmpty() {
        presenterScope.launch {
            viewState.hideMembersProgress()
            viewState.showNetworkErrorDuringTeamMembersFetching()
        }
    }

    // callback for FetchTeamMembersApiInteractor.Callback
    override fun onError() {
        presenterScope.launch {
            viewState.hideMembersProgress()
            viewState.showMembersError()
        }
    }

    /**
     * Starts the loading chain; Moxy calls this once, when the first view attaches.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            groupLoader.getLocalIdsOfSharedGroups()
        }
    }

    /**
     * Both button handlers only forward to the view, which does the closing or the opening of the
     * browser.
     */
    fun onDecideLaterButtonPressed() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    fun onSwitchToTeamButtonPressed() {
        presenterScope.launch {
            viewState.openAccountManagementInBrowser()
        }
    }

}
