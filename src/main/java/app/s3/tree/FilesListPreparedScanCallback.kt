/*
 * Holds back a prepared file listing until a folder scan finishes. It then passes the request id,
 * new-list and last-batch flags, path and files unchanged to the session listener.
 */
package app.s3.tree

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback

class FilesListPreparedScanCallback internal constructor(
    private val listener: OnLibTermiusSftpSessionActionListener,
    private val requestId: Int,
    private val isNewList: Boolean,
    private val isLastBatch: Boolean,
    private val path: String,
    private val files: List<SftpFileModel>
) : ScanFolderCallback {

    /**
     * Fires once per scan completion, so the listener sees the batch only after the scan is done.
     */
    override fun scanFinished() {
        listener.onFilesListPrepared(requestId, isNewList, isLastBatch, path, files)
    }
}
