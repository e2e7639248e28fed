/*
 * Drives the invite screen that follows sharing several groups. On first attach it sets up the
 * view, then loads the passed groups and determines the team type inside one coroutine. The
 * interactors answer through the callback methods. A team-owner answer turns on seat counting:
 * each added invite uses a seat, each failed one gives it back, and the invite button stays
 * enabled only while the typed query is non-blank and seats remain. An unknown team type closes
 * the screen.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.InviteTeamMembersInteractor
import com.server.auditor.ssh.client.teaminvite.InviteView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.groups.ListPassedSharedGroupsInteractor
import com.server.auditor.ssh.client.interactors.team.DetermineTeamTypeInteractor
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.repositories.account.AccountUserTypeLocalInfoRepository
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import com.server.auditor.ssh.client.repositories.team.SlotsCountLocalInfoRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

class ManyGroupsSharedInvitationsPresenter constructor(
    private val sharedGroupsIds: LongArray
) : MvpPresenter<InviteView>(),
    ListPassedSharedGroupsInteractor.ListPassedSharedGroupsCallback,
    DetermineTeamTypeInteractor.Callback, InviteTeamMembersInteractor.InviteTeamMembersCallback {

    /**
     * Only onTeamOwner sets this. Until then no seats are counted, and the invite button depends
     * only on the query.
     */
    private var limitReached = false
    private var selectedCount = 0
    /**
     * Seat cap for this screen, one less than the free seats reported. For example, 5 free seats
     * give a cap of 4.
     */
    private var maxCount = 0

    private val groupsInteractor = ListPassedSharedGroupsInteractor(
        ServiceLocator.getInstance().groupDBRepository,
        Dispatchers.IO,
        this
    )

    private val sharingInteractor = DetermineTeamTypeInteractor(
        AccountUserTypeLocalInfoRepository(
            AppSettings.getInstance().insensitiveKeyValueRepository,
            Dispatchers.IO
        ),
        SlotsCountLocalInfoRepository(
            AppSettings.getInstance().insensitiveKeyValueRepository,
            Dispatchers.IO
        ),
        this
    )

    private val inviteUseCase = InviteTeamMembersInteractor(
        InviteTeamMemberApiRepository(
            AppServices.appConfig,
            AppServices.ioDispatcher
        ),
        this
    )

    /**
     * Typed email text, kept in sync by onSearchQueryChanged. Starts empty, so the invite button
     * begins disabled.
     */
    private var searchQuery = ""
    /**
     * Role string passed with each invite. It stays empty until the view calls setRole.
     */
    private var role = ""

    override fun onFirstViewAttach() {
        viewState.initDefaultRole(1)
        viewState.initDoneButton()
        viewState.initInviteEmailText()
        viewState.initInviteButton()
        viewState.initInvitationsList()
        viewState.initRolePicker()
        viewState.focusInputAndTriggerKeyboard()
        updateButtonState()

        // Both interactor calls run one after the other in a single coroutine on presenterScope.
        // Team type, and so seat counting, is determined only after the groups fetch is called.
        presenterScope.launch {
            groupsInteractor.fetchSharedGroupsByLocalIds(sharedGroupsIds)
            sharingInteractor.determineTeamType()
        }
    }

    override fun onSharedGroupsLoaded(groups: List<GroupItem>) {
        viewState.initSharedGroupsListView(groups)
    }

    override fun onInviteSent(items: List<InviteMemberItem>) {
        viewState.updateInvitationsList(items)
    }

    /**
     * With counting on, a successful add uses one seat. With a cap of 2, two adds bring
     * selectedCount to 2 and updateButtonState disables the button.
     */
    override fun onInviteAdded(items: List<InviteMemberItem>) {
        viewState.updateInvitationsList(items)
        if (limitReached) {
            selectedCount++
            viewState.showTeamSeats(selectedCount, maxCount)
            updateButtonState()
        }
    }

    /**
     * With counting on, a failed invite returns its seat. The count drops and the button may
     * become enabled again.
     */
    override fun onInviteFailed(items: List<InviteMemberItem>) {
        viewState.updateInvitationsList(items)
        if (limitReached) {
            selectedCount--
            viewState.showTeamSeats(selectedCount, maxCount)
            updateButtonState()
        }
    }

    /**
     * Empty on purpose: trial teams leave counting off, so only the query controls the button.
     */
    override fun onTrialType() {
    }

    override fun onUnknownType() {
        viewState.navigateDone()
    }

    /**
     * Resets the count and shows the seats. For example, freeSeatsCount 3 gives maxCount 2, shown
     * as 0 of 2.
     */
    override fun onTeamOwner(freeSeatsCount: Int) {
        limitReached = true
        maxCount = freeSeatsCount - 1
        selectedCount = 0
        viewState.showTeamSeats(selectedCount, maxCount)
    }

    fun onCancelClicked() {
        viewState.navigateDone()
    }

    fun onCloseClicked() {
        viewState.navigateDone()
    }

    /**
     * The query and role are copied before the view text is cleared. The launched coroutine
     * therefore sends the values present when the button was pressed.
     */
    fun onInvitePressed() {
        val invitedMember = searchQuery
        val memberType = role

        viewState.clearInviteEmailText()
        updateButtonState()

        presenterScope.launch {
            inviteUseCase.addTeamMember(invitedMember, memberType)
        }
    }

    fun setRole(role: String) {
        this.role = role
    }

    fun onSearchQueryChanged(text: String) {
        searchQuery = text
        updateButtonState()
    }

    /**
     * Disabled for a blank query. With counting on, disabled once selectedCount equals maxCount.
     * Otherwise enabled.
     */
    private fun updateButtonState() {
        if (searchQuery.isBlank() || searchQuery.isEmpty()) {
            viewState.disableInviteButton()
        } else {
            if (limitReached) {
                if (selectedCount == maxCount) {
                    viewState.disableInviteButton()
                } else {
                    viewState.enableInviteButton()
                }
            } else {
                viewState.enableInviteButton()
            }
        }
    }
}
