/*
 * Hands a finished folder scan over as a size-calculation result: once scanning ends, the
 * callback's onLsResult gets the file list supplied at construction.
 */
package app.s3.tree

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.CalculateSizeCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback

class CalculateSizeScanCallback internal constructor(
    private val callback: CalculateSizeCallback,
    private val files: List<SftpFileModel>
) : ScanFolderCallback {

    override fun scanFinished() {
        callback.onLsResult(files)
    }
}
