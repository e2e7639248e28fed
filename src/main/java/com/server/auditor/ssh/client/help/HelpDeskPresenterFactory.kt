/*
 * Creates a fresh HelpDeskPresenter on every invocation, so it can stand in for a presenter
 * factory function.
 */
package com.server.auditor.ssh.client.help

import com.server.auditor.ssh.client.presenters.HelpDeskPresenter

internal object HelpDeskPresenterFactory : () -> HelpDeskPresenter {
    override fun invoke() = HelpDeskPresenter()
}
