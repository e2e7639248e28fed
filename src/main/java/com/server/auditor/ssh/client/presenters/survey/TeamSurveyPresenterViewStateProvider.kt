/*
 * Supplies Moxy with the view state for TeamSurveyPresenter, creating a new ReviewViewState on
 * each call.
 */
package com.server.auditor.ssh.client.presenters.survey

import com.server.auditor.ssh.client.review.ReviewViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TeamSurveyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ReviewViewState()
    }
}
