/*
 * Holds the arguments of a file-list request. When the folder scan finishes, it forwards them with
 * the result list to the listener's onFilesListPrepared. The list reference is passed as held, so
 * the listener sees whatever the list contains when scanFinished runs.
 */
package com.valmenex.termius.libtermius.wrappers

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback

class TreeFileSystemSessionTransportPrepareListForDeleteAndGetScanCallbackClosure1x1 internal constructor(
    private val sftpActionsListener: OnLibTermiusSftpSessionActionListener,
    private val direction: Int,
    private val isFilesForRemoving: Boolean,
    private val isFileTransferBetweenRemoteHosts: Boolean,
    private val absPath: String?,
    private val resultList: List<SftpFileModel>
) : ScanFolderCallback {
    override fun scanFinished() {
        sftpActionsListener.onFilesListPrepared(
            direction,
            isFilesForRemoving,
            isFileTransferBetweenRemoteHosts,
            absPath,
            resultList
        )
    }
}
