/*
 * Loads snippets by id for display and routes the user's actions on the sharing screen. On first
 * attach, the fetch is launched in presenterScope. The interactor reports back through
 * onSnippetsFetched, which launches again to push the items to the view. Back and cancel both
 * report analytics and then navigate back, while share passes the same ids to the sharing process
 * screen without reporting.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.snippetsharing.SnippetSharingView
import com.server.auditor.ssh.client.snippets.interactors.FetchSnippetItemsByIdArrayInteractor
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.repositories.AvoAnalyticsReporter
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ShareSnippetsPresenter(
    private val snippetIds: LongArray
) : MvpPresenter<SnippetSharingView>(), FetchSnippetItemsByIdArrayInteractor.Callback {

    private val snippetSharingInteractor: FetchSnippetItemsByIdArrayInteractor
    private val sharingStatusTracker: AvoAnalyticsReporter

    init {
        val snippetRepository = ServiceLocator.getInstance().snippetDBRepository
        val dispatcher = Dispatchers.IO
        snippetSharingInteractor = FetchSnippetItemsByIdArrayInteractor(snippetRepository, dispatcher, this)

        val analyticsTracker = AnalyticsTracker.getInstance()
        sharingStatusTracker = AvoAnalyticsReporter(analyticsTracker)
    }

    override fun onSnippetsFetched(snippets: List<SnippetItem>) {
        // The callback may arrive from the IO dispatcher given to the interactor, so the view
        // update is launched in presenterScope.
        presenterScope.launch {
            viewState.showSnippetItems(snippets)
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            snippetSharingInteractor.fetchSnippets(snippetIds)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            // Analytics are reported before leaving, so both exit paths record the sharing status.
            sharingStatusTracker.reportAnalytics()
            viewState.navigateBack()
        }
    }

    fun onCancelPressed() {
        presenterScope.launch {
            sharingStatusTracker.reportAnalytics()
            viewState.navigateBack()
        }
    }

    fun onSharePressed() {
        presenterScope.launch {
            viewState.navigateSnippetSharingProcess(snippetIds)
        }
    }
}
