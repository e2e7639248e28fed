/*
 * Adds up the sizes of the given models and reports the total to the listener, together with the
 * request's direction, flag and path.
 */
package com.valmenex.termius.libtermius.wrappers

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong

class PrivateFileSystemSessionTransportGetGetSizeFileModelsClosure(private val fileSystemEntries: List<SftpFileModel>,
                            private val sftpActionsListener: OnLibTermiusSftpSessionActionListener,
                            private val direction: Int,
                            private val isFileTransferBetweenRemoteHosts: Boolean,
                            private val path: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val sumSize = AtomicLong(0)
        // Each model's own size is added as given, with no recursion, so an empty list reports 0.
        for (model in fileSystemEntries) {
            sumSize.addAndGet(model.size)
        }
        // Direction, flag and path pass through unchanged, so the listener can match this total to
        // its request.
        sftpActionsListener.onRequestSizeExecuted(direction, isFileTransferBetweenRemoteHosts, path, sumSize.get())
    }

}
