/*
 * Drives the help desk screen: each user action launches a coroutine in presenterScope that may
 * record an analytics event and then calls a command on viewState. Feature requests take two
 * steps. The presenter asks the interactor to request a feature, and the interactor answers
 * through the Callbacks methods implemented here. Those callbacks open the matching product board
 * or team page, or show a network error. The interactor is built once per presenter with this
 * instance as its callbacks.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.repo.StorageStatus
import com.server.auditor.ssh.client.auth.HelpDeskView
import com.server.auditor.ssh.client.help.ApplicationInfo
import com.server.auditor.ssh.client.help.HelpDeskInteractor
import com.server.auditor.ssh.client.help.HelpDeskRemoteSource
import com.server.auditor.ssh.client.help.SupportRequestRepository
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.AvoTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class HelpDeskPresenter : MvpPresenter<HelpDeskView>(), HelpDeskInteractor.Callbacks {

    /**
     * Builds the remote source, support request repository, help center and storage status from
     * app-wide services and settings; passing this as callbacks routes interactor results to the
     * override methods below.
     */
    private val interactor = HelpDeskInteractor(
        helpDeskRemoteSource = HelpDeskRemoteSource(
            syncRestInterfaceFactory = AppServices.syncRestInterfaceFactory,
            ioDispatcher = AppServices.ioDispatcher
        ),
        supportRequestRepository = SupportRequestRepository(
            applicationInfo = ApplicationInfo(),
            termiusStorage = AppSettings.getInstance()
        ),
        helpCenter = AppServices.helpCenter,
        storageStatus = StorageStatus(
            storageSettings = AppSettings.getInstance()
        ),
        callbacks = this
    )

    /**
     * Moxy calls this only when the first view attaches, so initViews is issued once per
     * presenter.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initViews()
        }
    }

    /**
     * Sets loading to false before handing off to the interactor; the loading call with true and
     * the page to open come later from one of the callbacks, so no page opens here directly.
     */
    fun requestFeatureButtonClicked() {
        presenterScope.launch {
            viewState.showLoading(false)
            interactor.requestFeature()
        }
    }

    /**
     * Interactor callback carrying a JWT token, passed straight to the view for the product board
     * page. The analytics event is tracked here rather than on the click, so it is recorded only
     * once the request resolves to a page.
     */
    override fun openAuthorizedProductBoardPage(jwtToken: String) {
        presenterScope.launch {
            AnalyticsTracker.avoTracker.trackHelpButtonClicked(AvoTracker.HelpButtonType.FEATURE_REQUEST)
            viewState.showLoading(true)
            viewState.openProductBoard(jwtToken)
        }
    }

    /**
     * Same event and loading step as the authorized path, but the view opens the board without a
     * token.
     */
    override fun openUnauthorizedProductBoardPage() {
        presenterScope.launch {
            AnalyticsTracker.avoTracker.trackHelpButtonClicked(AvoTracker.HelpButtonType.FEATURE_REQUEST)
            viewState.showLoading(true)
            viewState.openUnauthorizedProductBoard()
        }
    }

    override fun openTeamFeatureRequestPage() {
        presenterScope.launch {
            AnalyticsTracker.avoTracker.trackHelpButtonClicked(AvoTracker.HelpButtonType.FEATURE_REQUEST)
            viewState.showLoading(true)
            viewState.openTeamFeatureRequest()
        }
    }

    /**
     * Unlike the feature request, the bug report gets application info from the interactor before
     * asking the view to show the report.
     */
    fun reportBugButtonClicked() {
        presenterScope.launch {
            AnalyticsTracker.avoTracker.trackHelpButtonClicked(AvoTracker.HelpButtonType.BUG_REPORT)
            val applicationInfo = interactor.getApplicationInfo()
            viewState.showBugReport(applicationInfo)
        }
    }

    fun termiusDocumentationButtonClicked() {
        presenterScope.launch {
            AnalyticsTracker.avoTracker.trackHelpButtonClicked(AvoTracker.HelpButtonType.DOCUMENTATION)
            viewState.openTermiusDocumentation()
        }
    }

    fun openSourceButtonClicked() {
        presenterScope.launch {
            AnalyticsTracker.avoTracker.trackHelpButtonClicked(AvoTracker.HelpButtonType.LIBRARIES)
            viewState.openOpenSourcePage()
        }
    }

    fun changelogButtonClicked() {
        presenterScope.launch {
            AnalyticsTracker.avoTracker.trackHelpButtonClicked(AvoTracker.HelpButtonType.CHANGELOG)
            viewState.openChangelog()
        }
    }

    /**
     * Clipboard work goes through the interactor rather than the view; label and text are passed
     * on unchanged.
     */
    fun copySupportEmailToClipBoard(label: String, text: String) {
        presenterScope.launch {
            interactor.copyToClipboard(label, text)
        }
    }

    /**
     * Called when no default email client could be shown; it only reports the error to the view.
     */
    fun onUnableToShowDefaultEmailClient() {
        presenterScope.launch {
            viewState.showDefaultEmailClientError()
        }
    }

    /**
     * The share and social actions from here on record no analytics event, unlike the help buttons
     * above.
     */
    fun shareLinkToTermiusButtonClicked() {
        presenterScope.launch {
            viewState.openShareLinkDialog()
        }
    }

    fun termiusBlogOnMediumButtonClicked() {
        presenterScope.launch {
            viewState.openTermiusBlog()
        }
    }

    fun followUsOnFacebookButtonClicked() {
        presenterScope.launch {
            viewState.openFacebookPage()
        }
    }

    fun followUsOnTwitterButtonClicked() {
        presenterScope.launch {
            viewState.openTwitterPage()
        }
    }

    /**
     * Interactor callback for a failed request; it forwards the error to the view.
     */
    override fun showNetworkError() {
        presenterScope.launch {
            viewState.showNetworkError()
        }
    }
}
