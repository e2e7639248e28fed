/*
 * Lets a (Boolean) -> Unit callback drive the view's progress indicator: true hides it, false
 * shows it.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

internal class GroupResultHandler(private val view: TeamTrialContract.View) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        if (result) {
            view.hideProgress()
        } else {
            view.showProgress()
        }
    }
}
