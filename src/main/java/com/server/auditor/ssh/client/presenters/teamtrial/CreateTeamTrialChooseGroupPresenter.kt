/*
 * Runs the group-naming step of creating a team trial and passes the typed name to the company
 * details screen on continue, along with the sharing type, group id and sharing flag given to the
 * constructor. On first attach it sends the group picker opened event, sets up the view and asks
 * an interactor, backed by the hosts and group databases on Dispatchers.IO, for the group's
 * parameters. The interactor answers through the callbacks here. sharedGroupName is the state they
 * share: typing changes it, and each attach and the group load write it back to the view.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.content.Context
import android.view.View
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.teamtrial.CompanyGroupView
import com.server.auditor.ssh.client.interactors.teamtrial.TeamTrialDBEntitiesInteractor
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.SharingOptions
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialChooseGroupPresenter(
    private val sharingType: String,
    private val groupId: Long,
    private var sharedGroupName: String,
    private val sharingEnabled: Boolean
) : MvpPresenter<CompanyGroupView>(), TeamTrialDBEntitiesInteractor.TeamTrialDBEntitiesCallback {
    private val sharingOptions = SharingOptions()

    fun resetView() {
        viewState.navigateUp()
    }

    fun onContinueClicked() {
        viewState.navigateToCompanyDetailsScreen(
            sharingType, groupId, sharedGroupName, sharingEnabled
        )
    }

    fun onGroupNameChanged(name: String) {
        // A whitespace-only name such as "  " also counts as empty, so the checker image appears
        // for it as well.
        val isEmpty = name.isEmpty() || name.isBlank()
        // The name is stored even when blank, so continuing forwards exactly what was typed.
        sharedGroupName = name
        viewState.setGroupCheckerImageVisibility(if (isEmpty) View.VISIBLE else View.GONE)
    }

    /**
     * This is built when the presenter is constructed, with the presenter as its callback, so it
     * exists before onFirstViewAttach uses it.
     */
    private val groupLoader = TeamTrialDBEntitiesInteractor(
        TeamTrialDBEntitiesRepository(
            ServiceLocator.getInstance().hostsDb,
            ServiceLocator.getInstance().groupDb, Dispatchers.IO
        ),
        this
    )


    override fun onGroupParametersLoaded(
        groupParameters: TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters
    ) {
        presenterScope.launch {
            viewState.setExistGroupView(groupParameters)
            // If the typed name matches the existing group's name, the field is cleared, for
            // example "Prod" against a group named "Prod". Any other name is shown as it is, and
            // sharedGroupName itself is not changed.
            if (sharedGroupName == groupParameters.groupName) {
                viewState.setGroupName("")
            } else {
                viewState.setGroupName(sharedGroupName)
            }
        }
    }

    override fun onDBEntitiesLoaded(defaultGroupName: String) {
        //do nothing
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            sharingOptions.sendGroupPickerOpened()
            viewState.initView()
            viewState.formattingSubtitle()
            val context: Context = TermiusApplication.getTermiusAppContext()
            groupLoader.getGroupParameters(context, groupId)
        }
    }

    override fun attachView(view: CompanyGroupView?) {
        super.attachView(view)
        // This runs on every attach, so a recreated view shows the latest typed name.
        presenterScope.launch {
            viewState.setGroupName(sharedGroupName)
        }
    }

    companion object


}
