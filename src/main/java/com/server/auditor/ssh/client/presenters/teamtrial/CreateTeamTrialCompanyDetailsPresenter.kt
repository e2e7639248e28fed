/*
 * Backs the company-name step of the team trial flow as a Moxy presenter. It keeps the typed name
 * in memory and shows the continue button only while the name has a non-whitespace character. On
 * continue it sends the user to account creation when not logged in, or to the loading screen
 * otherwise. Both routes carry the sharing values given to the constructor together with the name.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialView2
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.SharingOptions
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialCompanyDetailsPresenter(
    private var sharingType: String,
    private var sharingId: Long,
    private val sharingGroupName: String,
    private val trialAvailable: Boolean
) : MvpPresenter<TeamTrialView2>() {

    companion object

    private var companyName = ""
    private val flags = SharingOptions()

    /**
     * Runs only on the first attach, so sendCreateTeamOpened is called once per presenter and not
     * on each view recreation.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            flags.sendCreateTeamOpened()
            viewState.initView()
        }
    }

    /**
     * Runs on every attach, so a recreated view gets back the name typed so far.
     */
    override fun attachView(view: TeamTrialView2?) {
        super.attachView(view)
        presenterScope.launch {
            viewState.setTeamName(companyName)
        }
    }

    /**
     * Validity is checked again on each call, so entering "  " hides the button and "A" shows it.
     */
    fun onTeamNameEntered(name: String) {
        presenterScope.launch {
            companyName = name
            viewState.updateContinueButtonVisibility(isCompanyNameValid())
        }
    }

    fun onContinueButtonClicked() {
        presenterScope.launch {
            if (AppSettings.getInstance().isLoggedIn() == false) {
                viewState.navigateToCreateAccountScreen(
                    sharingType,
                    sharingId,
                    sharingGroupName,
                    companyName,
                    trialAvailable
                )
            } else {
                viewState.navigateToLoadingScreen(
                    sharingType,
                    sharingId,
                    sharingGroupName,
                    companyName,
                    trialAvailable
                )
            }
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    private fun isCompanyNameValid(): Boolean {
        return isCompanyNameBlank() == false
    }

    /**
     * isBlank is also true for an empty string, so a name of only spaces counts as blank.
     */
    private fun isCompanyNameBlank(): Boolean {
        return companyName.isEmpty() || companyName.isBlank()
    }

}
