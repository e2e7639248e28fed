/*
 * Drives the snippet-sharing result screen. On first view attach it initializes the views and
 * starts ShareSnippetsInteractor on snippetIds; the interactor reports completion through the
 * Callback, which sets animationFinished. Back presses and the end of the share animation both
 * navigate only once that flag is set. The animation path first shows the success title and check
 * image, waits one second, then polls every 100 ms.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.snippetsharing.SharingResultView
import com.server.auditor.ssh.client.snippets.interactors.ShareSnippetsInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ShareSnippetsSuccessPresenter(
        private val snippetIds: LongArray
) : MvpPresenter<SharingResultView>(), ShareSnippetsInteractor.Callback {

    companion object {
        private const val UI_UPDATE_DELAY = 1000L
        private const val REPEAT_COLLECT_DELAY = 100L
    }

    /**
     * Only onSharingComplete sets this, and nothing resets it, so once true every later back press
     * navigates.
     */
    private var animationFinished = false

    private val shareInteractor = ShareSnippetsInteractor(
            ServiceLocator.getInstance().getSnippetDBRepository(),
            ServiceLocator.getInstance().getSyncServiceHelper(),
            Dispatchers.IO,
            this
    )

    override fun onSharingComplete() {
        animationFinished = true
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initViews()
            shareInteractor.shareSnippets(snippetIds)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            // A back press before sharing completes does nothing and is not retried.
            if (animationFinished) {
                viewState.navigateDone()
            }
        }
    }

    fun onShareAnimationFinished() {
        presenterScope.launch {
            viewState.updateTitleSuccess()
            viewState.showCheckImage()

            // The success state stays visible for at least 1000 ms, even when sharing has already
            // finished.
            delay(UI_UPDATE_DELAY)

            // Ensure that sharing process is completed before navigating
            while (!animationFinished) {
                delay(REPEAT_COLLECT_DELAY)
            }

            viewState.navigateDone()
        }
    }

}
