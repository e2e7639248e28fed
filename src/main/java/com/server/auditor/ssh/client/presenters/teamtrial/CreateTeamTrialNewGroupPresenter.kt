/*
 * Presenter for the screen where the user names a new group during the team-trial sharing flow. On
 * first attach it calls sendGroupPickerOpened, initialises the view, and asks the interactor to
 * load database entities. The interactor answers through onDBEntitiesLoaded, and that default name
 * is pushed to the view. Names typed by the user go through onGroupNameChanged into groupName,
 * which is sent to the view on each attach. When the user continues, groupName is passed on with
 * the sharing type, team id and sharedWithTeam flag.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.teamtrial.CompanyDetailsView
import com.server.auditor.ssh.client.interactors.teamtrial.TeamTrialDBEntitiesInteractor
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.SharingOptions
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialNewGroupPresenter(
    private val sharingType: String,
    private val teamId: Long,
    private val sharedWithTeam: Boolean
): MvpPresenter<CompanyDetailsView>(), TeamTrialDBEntitiesInteractor.TeamTrialDBEntitiesCallback {

    /**
     * Changed only by onGroupNameChanged: the default name from onDBEntitiesLoaded reaches the
     * view, not this field.
     */
    private var groupName: String = ""
    private val sharingOptions = SharingOptions()

    /**
     * The presenter passes itself as the callback, so the interactor's results arrive in the two
     * overrides below.
     */
    private val groupInteractor = TeamTrialDBEntitiesInteractor(
        TeamTrialDBEntitiesRepository(
            ServiceLocator.getInstance().hostsDb,
            ServiceLocator.getInstance().groupDb,
            Dispatchers.IO
        ),
        this
    )

    override fun onDBEntitiesLoaded(defaultGroupName: String) {
        presenterScope.launch { viewState.setGroupName(defaultGroupName) }
    }

    override fun onGroupParametersLoaded(groupParameters: TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters) {
        //stub for TeamTrialDBEntitiesCallback interface implementation
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            sharingOptions.sendGroupPickerOpened()
            viewState.initView()
            viewState.formattingSubtitle()

            val context = TermiusApplication.getTermiusAppContext()
            groupInteractor.sendDBEntities(context)
        }
    }

    override fun attachView(view: CompanyDetailsView?) {
        super.attachView(view)
        // Shows the stored name again whenever a view attaches, so a recreated view keeps what the
        // user typed.
        presenterScope.launch { viewState.setGroupName(groupName) }
    }

    fun onBackPressed() = viewState.navigateUp()

    fun onCreateGroupClicked() = viewState.navigateToCompanyDetailsScreen(sharingType,teamId, groupName,sharedWithTeam)

    fun onGroupNameChanged(name: String) {
        // A whitespace-only name such as "   " disables the button, but it is still stored in
        // groupName below.
        val shouldEnableContinueButton = name.isNotEmpty() && !name.isBlank()
        groupName = name
        viewState.updateContinueButtonVisibility(shouldEnableContinueButton)
    }

    companion object
}
