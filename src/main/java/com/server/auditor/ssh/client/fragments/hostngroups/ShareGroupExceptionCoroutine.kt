/*
 * Gives the same report as the Throwable-based step but takes an Exception. The message, or the
 * generic string from the application context, goes to onError with no dispatcher switch.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineScope

/** Reports [e] to [callback], falling back to a generic message. */
internal class ShareGroupExceptionCoroutine(
    private val callback: GroupDraft.SharingCallback,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val message = e.message
            ?: TermiusApplication.getTermiusAppContext().getString(R.string.unknown_error_happened_while_sharing)
        callback.onError(message)
    }
}
