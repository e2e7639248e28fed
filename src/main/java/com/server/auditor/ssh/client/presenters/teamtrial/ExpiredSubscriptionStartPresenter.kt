/*
 * Picks which expiry screen to show. If subscriptionExpired is true, first attach shows the
 * account-fetching screen. Otherwise, and again when request 5384 comes back cancelled,
 * ExpiredScreenRouter routes the user. It answers through onTrialTeamOwner or onOtherScreen, which
 * navigate the view. Back presses do nothing.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.auth.ExpiredView
import com.server.auditor.ssh.client.interactors.teamtrial.ExpiredScreenRouter
import com.server.auditor.ssh.client.utils.FeatureFlags
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ExpiredSubscriptionStartPresenter(private val subscriptionExpired: Boolean) :
    MvpPresenter<ExpiredView>(),
    ExpiredScreenRouter.Callback2 {

    override fun onTrialTeamOwner(isTrialTeamOwner: Boolean) {
        viewState.navigateToPremiumExpired(isTrialTeamOwner)
    }

    override fun onOtherScreen() {
        viewState.navigateToTeamTrialExpired(subscriptionExpired)
    }

    /**
     * Receives this presenter as its Callback2, so routeExpiredScreen reports through the two
     * overrides above.
     */
    private val statusInteractor = ExpiredScreenRouter(
        FeatureFlags(),
        AppSettings
            .getInstance()
            .insensitiveKeyValueRepository,
        this
    )

    private suspend fun checkSubscriptionStatus() {
        statusInteractor.routeExpiredScreen()
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            if (subscriptionExpired) {
                viewState.showFetchingAccountScreen()
            } else {
                checkSubscriptionStatus()
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenterScope.launch {
            when (requestCode) {
                // A cancelled result for this request re-runs routing. Any other result for it,
                // and every other request code, closes the screen.
                5384 -> {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        checkSubscriptionStatus()
                    } else {
                        viewState.finishScreen()
                    }
                }
                else -> {
                    viewState.finishScreen()
                }
            }
        }
    }

    fun onBackPressed() = Unit

}
