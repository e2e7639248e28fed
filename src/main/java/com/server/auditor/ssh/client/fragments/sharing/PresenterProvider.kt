/*
 * A singleton factory that builds a new CreateDefaultSharedGroupPresenter on each call, so no two
 * calls return the same instance.
 */
package com.server.auditor.ssh.client.fragments.sharing

import com.server.auditor.ssh.client.presenters.sharing.CreateDefaultSharedGroupPresenter

internal object PresenterProvider : () -> CreateDefaultSharedGroupPresenter {
    override fun invoke(): CreateDefaultSharedGroupPresenter {
        return CreateDefaultSharedGroupPresenter()
    }

}
