/*
 * Drives the screen shown after a team trial is created. On first attach it sets up the view,
 * fills in the team's group data, and may reveal a two-factor section, then relays member invites
 * and the team-wide 2FA switch to interactors. Each interactor is built in init with this
 * presenter as its callback, so results come back through the override methods, which push state
 * to viewState inside presenterScope. The 2FA flow locks the switch and starts a spinner before
 * each request, and each success or error callback unlocks it and sets the switch to match the
 * outcome.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.interactor.InviteTeamMembersInteractor
import com.server.auditor.ssh.client.app.interactor.RequireTwoFactorAuthInteractor
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialView3
import com.server.auditor.ssh.client.interactors.teamtrial.TeamTrialDBEntitiesInteractor
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.SharingOptions
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import com.server.auditor.ssh.client.repositories.team.RequireTwoFactorAuthApiRepository
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository.EntityParameters
import com.server.auditor.ssh.client.utils.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialSuccessPresenter(private val teamId: Long) : MvpPresenter<TeamTrialView3>(),
    InviteTeamMembersInteractor.InviteTeamMembersCallback,
    TeamTrialDBEntitiesInteractor.TeamTrialDBEntitiesCallback,
    RequireTwoFactorAuthInteractor.Callback {

    /**
     * Reads from the hosts and group databases on Dispatchers.IO and hands results back through
     * onGroupParametersLoaded.
     */
    private val teamLoader: TeamTrialDBEntitiesInteractor
    private val memberInviter: InviteTeamMembersInteractor
    /**
     * Role key sent with every invite; it stays empty until setRole is called, so invites made
     * earlier carry an empty role.
     */
    private var role = ""
    /**
     * Its only use here is sending the invite-members-opened event on first attach.
     */
    private val settings: SharingOptions = SharingOptions()
    private val twoFactorAuth: RequireTwoFactorAuthInteractor

    init {
        this.teamLoader = TeamTrialDBEntitiesInteractor(
            TeamTrialDBEntitiesRepository(
                ServiceLocator.getInstance().hostsDb,
                ServiceLocator.getInstance().groupDb,
                Dispatchers.IO
            ),
            this
        )
        this.memberInviter = InviteTeamMembersInteractor(
            InviteTeamMemberApiRepository(
                AppServices.appConfig,
                AppServices.ioDispatcher
            ), this
        )
        this.twoFactorAuth = RequireTwoFactorAuthInteractor(
            RequireTwoFactorAuthApiRepository(
                AppServices.appConfig,
                AppServices.ioDispatcher
            ), this
        )
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            settings.sendInviteMembersOpened()
            
            viewState.initView()
            viewState.initDefaultRole(1)
            viewState.formattingSubtitle()
            
            // A teamId of -1 skips the database lookup, and the view gets a default
            // GroupParameters instead.
            if (teamId != -1L) {
                teamLoader.getGroupParameters(
                    TermiusApplication.getTermiusAppContext(),
                    teamId
                )
            } else {
                viewState.setGroupData(EntityParameters.GroupParameters())
            }
            
            // The 2FA section stays hidden unless this flag check passes, so the switch handlers
            // below are reachable only when it is shown.
            if (FeatureFlags().is2faForcedEnabled()) {
                viewState.show2faSection()
            }
        }
    }

    /**
     * Arrives from teamLoader, then goes through presenterScope before touching the view.
     */
    override fun onGroupParametersLoaded(groupParameters: EntityParameters.GroupParameters) {
        presenterScope.launch {
            viewState.setGroupData(groupParameters)
        }
    }

    override fun onDBEntitiesLoaded(defaultGroupName: String) {

    }

    fun setRole(roleKey: String) {
        role = roleKey
    }

//  Invite members

    fun onAddAnotherMemberButtonClicked(enteredEmail: String) {
        presenterScope.launch {
            // Whitespace-only input such as "  " is dropped here and never reaches the interactor.
            if (enteredEmail.isNotEmpty() && !enteredEmail.isBlank()) {
                memberInviter.addTeamMember(enteredEmail, role)
            }
        }
    }

    override fun onInviteSent(invitingList: List<InviteMemberItem>) {
        presenterScope.launch {
            viewState.updateInvitingMembersList(invitingList)
        }
    }

    /**
     * Besides refreshing the list, this clears the email field so the next address can be typed.
     */
    override fun onInviteAdded(invitingList: List<InviteMemberItem>) {
        presenterScope.launch {
            viewState.clearTeamMemberEmailField()
            viewState.updateInvitingMembersList(invitingList)
        }
    }

    /**
     * A failed invite still refreshes the list, because the interactor passes the whole current
     * list rather than only the failed item.
     */
    override fun onInviteFailed(invitingList: List<InviteMemberItem>) {
        presenterScope.launch {
            viewState.updateInvitingMembersList(invitingList)
        }
    }

//  2FA force

    fun on2faSwitchStateChanged(isChecked: Boolean) {
        // Disabling the switch and hiding the old error blocks repeated toggles and stale messages
        // until a callback re-enables it.
        presenterScope.launch {
            viewState.start2faWheelSpinning()
            viewState.disable2faSwitcher()
            viewState.hide2faErrorSection()
            
            if (isChecked) {
                twoFactorAuth.setTwoFactorAuthEnabledForTeamMembers()
            } else {
                twoFactorAuth.setTwoFactorAuthDisabledForTeamMembers()
            }
        }
    }

    override fun onEnableSuccess() {
        presenterScope.launch {
            viewState.set2faSwitcherAsChecked()
            viewState.enable2faSwitcher()
            viewState.stop2faWheelSpinning()
        }
    }

    /**
     * The switch reverts to unchecked, the state before the enable attempt, and the error section
     * offers a retry.
     */
    override fun onEnableError() {
        presenterScope.launch {
            viewState.set2faSwitcherAsUnchecked()
            viewState.enable2faSwitcher()
            viewState.stop2faWheelSpinning()
            viewState.show2faErrorSection()
        }
    }
    
    /**
     * Marks the switch checked up front since the retry repeats the enable; onEnableError unchecks
     * it again if the request fails.
     */
    fun retryForce2FaEnabling() {
        presenterScope.launch {
            viewState.start2faWheelSpinning()
            viewState.disable2faSwitcher()
            viewState.hide2faErrorSection()
            viewState.set2faSwitcherAsChecked()
            twoFactorAuth.setTwoFactorAuthEnabledForTeamMembers()
        }
    }

    override fun onDisableSuccess() {
        presenterScope.launch {
            viewState.set2faSwitcherAsUnchecked()
            viewState.enable2faSwitcher()
            viewState.stop2faWheelSpinning()
        }
    }

    /**
     * The switch goes back to checked, the state before the disable attempt, with the error
     * section shown.
     */
    override fun onDisableError() {
        presenterScope.launch {
            viewState.set2faSwitcherAsChecked()
            viewState.enable2faSwitcher()
            viewState.stop2faWheelSpinning()
            viewState.show2faErrorSection()
        }
    }
    
    /**
     * Mirrors retryForce2FaEnabling for the disable request; onDisableError restores the checked
     * state on failure.
     */
    fun retryForce2FaDisabling() {
        presenterScope.launch {
            viewState.start2faWheelSpinning()
            viewState.disable2faSwitcher()
            viewState.hide2faErrorSection()
            viewState.set2faSwitcherAsUnchecked()
            twoFactorAuth.setTwoFactorAuthDisabledForTeamMembers()
        }
    }

//  Done button click handler

    fun onDoneButtonClicked() {
        presenterScope.launch {
            // Hands the constructor's teamId back to the view, which may be -1.
            viewState.finishWithSuccess(teamId)
        }
    }

    fun onEmptyAction() {
        
    }

//  Common actions

    fun onTextChanged(text: String) {
        // Runs NewTeamMemberEnteredAction as the coroutine body, passing it the typed text and
        // this presenter.
        presenterScope.launch(block = NewTeamMemberEnteredAction(text, this))
    }
}
