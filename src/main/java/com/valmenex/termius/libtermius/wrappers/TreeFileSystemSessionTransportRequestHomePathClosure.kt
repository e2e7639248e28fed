/*
 * Reports the home path to the listener, computed by the transport from its root document file.
 * The transport's current path and current document are left unchanged.
 */
package com.valmenex.termius.libtermius.wrappers

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import kotlinx.coroutines.CoroutineScope

internal class TreeFileSystemSessionTransportRequestHomePathClosure(
    private val sftpActionsListener: OnLibTermiusSftpSessionActionListener,
    private val transport: TreeFileSystemSessionTransport
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        sftpActionsListener.onGetHomePathRequestFinished(
            transport.prepareCurrentPath(transport.rootDocumentFile)
        )
    }
}
