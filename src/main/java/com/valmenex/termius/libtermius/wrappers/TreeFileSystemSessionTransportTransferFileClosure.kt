/*
 * Implements a suspend `(CoroutineScope) -> Unit`, so an instance can be passed straight to
 * `launch` to run one transfer item. For a directory, the destination session's
 * `transferDirectory` is called. For direction codes 0, 1, 5, 6, 7 and 8, the target path is built
 * from that session's current path plus `sourcePath`; for codes 2, 3 and 4, `destinationPath` is
 * used as given. A plain file goes instead to a new `SftpFileTransfer` holding every argument,
 * which is then started.
 */
package com.valmenex.termius.libtermius.wrappers

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.server.auditor.ssh.client.transfer.TransferProgressListener
import kotlinx.coroutines.CoroutineScope

internal class TreeFileSystemSessionTransportTransferFileClosure(
    private val isDirectory: Boolean,
    private val direction: Int,
    private val destinationSftpManager: SftpManager,
    private val sourcePath: String,
    private val isLastFile: Boolean,
    private val sftpActionsListener: OnLibTermiusSftpSessionActionListener,
    private val destinationPath: String?,
    private val absoluteSourcePath: String?,
    private val sourceSftpManager: SftpManager?,
    private val sftpProgressMonitor: TransferProgressListener?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The `when` has no `else`, so a directory with any other direction code does nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (isDirectory) {
            when (direction) {
                0, 1, 5, 6, 7, 8 -> {
                    // The path is formatted when the coroutine runs, not when the closure is
                    // built, so it uses whatever `currentPath` is at that moment. For example,
                    // "/home/u" and "logs" give "/home/u/logs".
                    val destinationDirectory = String.format(
                        "%s/%s",
                        destinationSftpManager.fileSystemSession.currentPath,
                        sourcePath
                    )
                    destinationSftpManager.fileSystemSession
                        .transferDirectory(
                            direction,
                            isLastFile,
                            destinationDirectory,
                            sftpActionsListener
                        )
                }

                // `destinationPath` is nullable and is passed through without a check.
                2, 3, 4 -> destinationSftpManager.fileSystemSession
                    .transferDirectory(
                        direction,
                        isLastFile,
                        destinationPath,
                        sftpActionsListener
                    )
            }
        } else {
            // Files ignore the directory direction grouping. The direction and both paths, plus
            // the nullable source manager and progress listener, go unchanged to
            // `SftpFileTransfer`.
            val sftpFileTransfer = SftpFileTransfer(
                direction,
                absoluteSourcePath,
                sourcePath,
                destinationPath,
                isLastFile,
                sourceSftpManager,
                destinationSftpManager,
                sftpProgressMonitor,
                sftpActionsListener
            )
            sftpFileTransfer.startTransfer()
        }
    }
}
