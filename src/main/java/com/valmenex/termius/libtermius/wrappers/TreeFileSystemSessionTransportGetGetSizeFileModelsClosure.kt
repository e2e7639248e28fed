/*
 * Adds up the sizes of the given file models and reports the total to the listener. The direction,
 * the remote-to-remote flag and the path are passed through unchanged.
 */
package com.valmenex.termius.libtermius.wrappers

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope

internal class TreeFileSystemSessionTransportGetGetSizeFileModelsClosure(
    private val fileSystemEntries: List<SftpFileModel>,
    private val sftpActionsListener: OnLibTermiusSftpSessionActionListener,
    private val direction: Int,
    private val isFileTransferBetweenRemoteHosts: Boolean,
    private val path: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // An empty list reports a total of 0.
        val totalSize = AtomicLong(0)
        for (file in fileSystemEntries) {
            totalSize.addAndGet(file.size)
        }
        sftpActionsListener.onRequestSizeExecuted(
            direction,
            isFileTransferBetweenRemoteHosts,
            path,
            totalSize.get()
        )
    }
}
