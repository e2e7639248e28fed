/*
 * Reports the generic sharing error text, read from the application context, to the callback as a
 * suspendable step.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineScope

/** Reports the generic sharing error message to [callback]. */
internal class ShareGroupUnknownErrorCoroutine(
    private val callback: GroupDraft.SharingCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // No dispatcher switch happens here, so onError runs wherever invoke is called.
        callback.onError(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.unknown_error_happened_while_sharing)
        )
    }
}
