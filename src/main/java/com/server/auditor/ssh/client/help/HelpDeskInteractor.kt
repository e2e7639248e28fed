package com.server.auditor.ssh.client.help

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.repo.StorageStatus

/**
 * The help desk's jobs: a feature request opens the ProductBoard portal (with the account's JWT when
 * signed in, the team's request page for a team plan, the public portal otherwise), the bug report's
 * text (the device and app info), and copying to the clipboard.
 */
class HelpDeskInteractor(
    private val helpDeskRemoteSource: HelpDeskRemoteSource,
    private val supportRequestRepository: SupportRequestRepository,
    private val helpCenter: EmailClientHelper,
    private val storageStatus: StorageStatus,
    private val callbacks: Callbacks
) {

    interface Callbacks {
        fun openAuthorizedProductBoardPage(jwtToken: String)
        fun openUnauthorizedProductBoardPage()
        fun openTeamFeatureRequestPage()
        fun showNetworkError()
    }

    suspend fun requestFeature() {
        when {
            !storageStatus.isStorageSynced() -> callbacks.openUnauthorizedProductBoardPage()
            AppSettings.getInstance().isTeamPlanActive -> callbacks.openTeamFeatureRequestPage()
            else -> when (val result = helpDeskRemoteSource.requestProductBoardToken()) {
                is HelpDeskRemoteSource.Result.Success -> callbacks.openAuthorizedProductBoardPage(result.jwtToken)
                HelpDeskRemoteSource.Result.Failed -> callbacks.showNetworkError()
            }
        }
    }

    fun getApplicationInfo(): String =
        supportRequestRepository.buildApplicationInfo(TermiusApplication.getTermiusAppContext())

    fun copyToClipboard(label: String, text: String) {
        helpCenter.getClipboardManager().setPrimaryClip(helpCenter.createClipData(label, text))
    }
}
