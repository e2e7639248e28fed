/*
 * Reports, as the home path, the path that the transport builds for its root document.
 */
package com.valmenex.termius.libtermius.wrappers

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import kotlinx.coroutines.CoroutineScope

class PrivateFileSystemSessionTransportRequestHomePathClosure(private val sftpActionsListener: OnLibTermiusSftpSessionActionListener,
                                private val transport: PrivateFileSystemSessionTransport) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        sftpActionsListener.onGetHomePathRequestFinished(transport.prepareCurrentPath(transport.rootDocumentFile))
    }

}
