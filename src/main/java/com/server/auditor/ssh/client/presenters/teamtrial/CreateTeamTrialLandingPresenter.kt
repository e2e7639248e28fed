/*
 * Drives the landing screen of the team trial flow. On first attach it either finishes at once
 * when a team account exists, or records that the wizard opened and asks for a promo check. Two
 * helpers built in init from AppSettings storage call back into this presenter, which forwards
 * each result to the view inside presenterScope. The promo result initialises the view, and the
 * owner info result opens account management. Navigation after onboarding depends on sharingType
 * and sharingGroupId, and teamTrialActive is set there before being passed on.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.teamtrial.GroupSelectionView
import com.server.auditor.ssh.client.interactors.teamtrial.CreateTeamPromoPresenter
import com.server.auditor.ssh.client.interactors.teamtrial.OwnerInfoLoader
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.SharingOptions
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialLandingPresenter(
    private var sharingGroupId: Long,
    private var sharingGroupName: String,
    private var sharingType: String
) : MvpPresenter<GroupSelectionView>(),
    CreateTeamPromoPresenter.Callback2,
    OwnerInfoLoader.Callback2 {

    private val insensitiveKeyValueManager: CreateTeamPromoPresenter
    private val keyValueStorageManager: OwnerInfoLoader
    /**
     * Stays false for group sharing; only the host sharing branch changes it, setting it to true
     * when a real group id is present.
     */
    private var teamTrialActive = false
    private val trialOptions: com.server.auditor.ssh.client.navigation.teamtrialviasharing.SharingOptions = SharingOptions()

    init {
        val insensitiveRepository = AppSettings
            .getInstance()
            .insensitiveKeyValueRepository
        // The presenter registers itself as the callback, so results come back through the
        // overridden methods below.
        insensitiveKeyValueManager = CreateTeamPromoPresenter(insensitiveRepository, this)
        val keyValueStorage = AppSettings
            .getInstance()
            .keyValueStorage
        keyValueStorageManager = OwnerInfoLoader(keyValueStorage, this)
    }

    override fun onTeamOwnerInfoLoaded(teamOwner: String) {
        presenterScope.launch {
            viewState.openAccountManagement(teamOwner)
            return@launch
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // With a team account present, the flow ends immediately and no promo check runs.
            if (AppSettings.getInstance().hasTeamAccount()) {
                viewState.finishWithSuccess(sharingGroupId)
            } else {
                trialOptions.sendWizardOpened()
                insensitiveKeyValueManager.checkCreateTeamPromo()
            }
        }
    }

    override fun onCreateTeamPromoChecked(promo: Boolean) {
        presenterScope.launch {
            viewState.initView(promo)
            return@launch
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.finishFlow()
            return@launch
        }
    }

    fun onSwitchToTeamButtonClicked() {
        presenterScope.launch {
            keyValueStorageManager.loadTeamOwnerInfo()
            return@launch
        }
    }

    fun showFirstScreenAfterOnboarding() {
        presenterScope.launch {
            // Any sharingType other than these two values leads to no navigation at all.
            if (sharingType == "GROUP_SHARING") {
                viewState.navigateToCompanyDetailsScreen(
                    sharingType,
                    sharingGroupId,
                    sharingGroupName,
                    teamTrialActive
                )
            } else if (sharingType == "HOST_SHARING") {
                // An id of -1 leads to the create-new-group screen; any other id, for example 42,
                // opens group choice with teamTrialActive true.
                if (sharingGroupId == -1L) {
                    teamTrialActive = false
                    viewState.navigateToCreateNewGroupScreen(sharingType, sharingGroupId, teamTrialActive)
                } else {
                    teamTrialActive = true
                    viewState.navigateToChooseGroupScreen(sharingType, sharingGroupId, sharingGroupName, teamTrialActive)
                }
            }
        }
    }
}
