/*
 * Connects a team-trial interactor to a sync panel view. The init block builds the interactor from
 * the app settings key-value storage and the group repository, and passes this object as its
 * callback. checkTeamTrialExpiresScreenType starts the request in viewModelScope. The resulting
 * screen type comes back through onScreenTypeReceived and is forwarded to the view.
 */
package com.server.auditor.ssh.client.presenters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.interactors.teamtrial.TeamTrialExpiresSomeDaysInteractor
import kotlinx.coroutines.launch

class SyncPanelViewHolderViewModel : ViewModel(), TeamTrialExpiresSomeDaysInteractor.TeamTrialExpiresCallback {
    private val interactor: TeamTrialExpiresSomeDaysInteractor
    /**
     * Must be assigned through setView before onScreenTypeReceived runs, because reading an
     * unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var syncPanelView: TeamTrialModeListener

    init {
        val appSettings = AppSettings.getInstance()
        val groupDBRepository = ServiceLocator.getInstance().groupDBRepository
        interactor = TeamTrialExpiresSomeDaysInteractor(appSettings.keyValueStorage, groupDBRepository, this)
    }

    override fun onScreenTypeReceived(screenType: Int) {
        viewModelScope.launch {
            syncPanelView.setTeamTrialMode(screenType)
        }
    }

    fun checkTeamTrialExpiresScreenType() {
        viewModelScope.launch {
            interactor.requestScreenType()
        }
    }

    fun setView(view: TeamTrialModeListener) {
        syncPanelView = view
    }
}
