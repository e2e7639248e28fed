/*
 * Sends one item from a source to a destination SFTP manager. Directories go to the destination's
 * transferDirectory, with a target path that depends on the direction value. Files go through a
 * new SftpFileTransfer, whatever the direction, and only files use absoluteSourcePath,
 * sourceSftpManager and the progress listener.
 */
package com.valmenex.termius.libtermius.wrappers

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.server.auditor.ssh.client.transfer.TransferProgressListener

/** Transfers one file, or one directory, from the source to the destination SFTP manager. */
internal fun transferFileAction(
    isDirectory: Boolean,
    direction: Int,
    destinationSftpManager: SftpManager,
    sourcePath: String,
    isLastFile: Boolean,
    sftpActionsListener: OnLibTermiusSftpSessionActionListener,
    destinationPath: String,
    absoluteSourcePath: String,
    sourceSftpManager: SftpManager,
    sftpProgressMonitor: TransferProgressListener
) {
    if (isDirectory) {
        when (direction) {
            // the directory goes under the destination's current path
            0,
            1,
            5,
            6,
            7,
            8 -> {
                // For example, currentPath "/home/u" and sourcePath "docs" give "/home/u/docs".
                val fullDirPath = String.format(
                    "%s/%s",
                    destinationSftpManager.fileSystemSession.currentPath,
                    sourcePath
                )
                destinationSftpManager.fileSystemSession.transferDirectory(
                    direction,
                    isLastFile,
                    fullDirPath,
                    sftpActionsListener
                )
            }
            // the destination path is used as given
            2,
            3,
            4 -> {
                destinationSftpManager.fileSystemSession.transferDirectory(
                    direction,
                    isLastFile,
                    destinationPath,
                    sftpActionsListener
                )
            }
            else -> {}
        }
    } else {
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
        // The transfer reports through the listeners passed to SftpFileTransfer, and isLastFile is
        // handed on unchanged.
        sftpFileTransfer.startTransfer()
    }
}
