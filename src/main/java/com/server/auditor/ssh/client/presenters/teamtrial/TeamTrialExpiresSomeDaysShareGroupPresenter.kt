/*
 * Runs a screen where the user names a new group to share before a team trial ends. On continue,
 * the group is saved asynchronously. When the save succeeds, its database id is stored in groupId
 * and passed to the sharing interactor, which reports back through this class's Callback methods.
 * On completion the presenter opens the invite screen with initialId in the personal flow, or
 * otherwise the success screen with the group id. A sharing error shows an error in the view. All
 * view commands are launched in presenterScope.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.valmenex.terminal.utils.logging.ErrorReporter
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresShareGroupView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft
import com.server.auditor.ssh.client.interactors.sharing.ShareMultipleGroupsSilentlyInteractor
import com.server.auditor.ssh.client.repositories.FullSyncRunner
import com.server.auditor.ssh.client.utils.groupasync.GroupSyncManager
import com.server.auditor.ssh.client.utils.groupasync.saveGroupAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class TeamTrialExpiresSomeDaysShareGroupPresenter(
    private val isPersonal: Boolean,
    private val initialId: Long
) : MvpPresenter<TeamTrialExpiresShareGroupView>(), ShareMultipleGroupsSilentlyInteractor.Callback {

    /**
     * Holds -1 until a save succeeds; onSharingComplete reads it, so it must be set before sharing
     * starts.
     */
    private var groupId = -1L

    private val sharingInteractor: ShareMultipleGroupsSilentlyInteractor

    init {
        val serviceLocator = ServiceLocator.getInstance()

        val groupDBRepository =
            serviceLocator.groupDBRepository

        val serviceHelper = serviceLocator.getSyncServiceHelper()
        val syncRunner = FullSyncRunner(serviceHelper)

        sharingInteractor = ShareMultipleGroupsSilentlyInteractor(
            GroupDraft(),
            groupDBRepository,
            syncRunner,
            Dispatchers.IO,
            this
        )
    }

    private fun createAndSaveGroup(groupName: String) {
        val context = TermiusApplication.getAppContext()
        val groupSyncManager = GroupSyncManager(context, null, ServiceLocator.getInstance().getSyncServiceHelper())
        val group = GroupDBModel(groupName, null, null, null)
        // Only the success callback moves the flow on. Save failures are only reported through
        // ErrorReporter.
        groupSyncManager.saveGroupAsync(group, {
            presenterScope.launch {
                // Kept in a field so onSharingComplete can pass the id to the success screen.
                groupId = group.idInDatabase

                sharingInteractor.shareGroupsWithSilentSync(longArrayOf(groupId))
            }
        }, { /* Unused */ }, { error -> ErrorReporter.logException(error) })

    }

    private fun openNextScreen(nextGroupId: Long) {
        presenterScope.launch {
            // The personal flow ignores nextGroupId and opens the invite screen for initialId
            // instead.
            if (isPersonal) {
                viewState.openInviteScreen(initialId)
            } else {
                viewState.openSuccessfulSharingScreen(nextGroupId)
            }
        }
    }

    override fun onSharingComplete() {
        openNextScreen(groupId)
    }

    override fun onSharingError() {
        presenterScope.launch {
            viewState.showSharingError()
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initView(initialId)
        }
    }

    /**
     * The save itself runs asynchronously in GroupSyncManager; this launch only starts it.
     */
    fun onContinueButtonPressed(groupName: String) {
        presenterScope.launch {
            createAndSaveGroup(groupName)
        }
    }

    fun onDecideLaterButtonPressed() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    companion object
}
