/*
 * Turns a Throwable into an error message for the sharing callback, as a suspendable step. It does
 * not switch dispatcher, so onError runs in whatever context calls invoke.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineScope

/** Reports [error] to [callback], falling back to a generic message. */
internal class ShareErrorCoroutine(
    private val callback: GroupDraft.SharingCallback,
    private val error: Throwable
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val message = error.message
            ?: TermiusApplication.getTermiusAppContext().getString(R.string.unknown_error_happened_while_sharing)
        callback.onError(message)
    }
}
