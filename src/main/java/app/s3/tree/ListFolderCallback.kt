/*
 * Counts the replies from scanCount folder listings and adds every successful listing's entries to
 * the shared listFolders list. When the last reply arrives, whether it is a success or an error,
 * it passes the list, listIntent and callback to transport.scanFolders.
 */
package app.s3.tree

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback

class ListFolderCallback(
        private val listFolders: MutableList<SftpFileModel>,
        private val scanCount: Int,
        private val transport: AwsS3FileSystemSessionTransport,
        private val listIntent: MutableList<SftpFileModel>,
        private val callback: ScanFolderCallback
) : LsCallback {

    // Number of listings finished so far, successful or not
    private var finishedCount = 0

    override fun lsFinishedError() {
        // An error adds nothing but still counts. With scanCount 3, the third reply of either kind
        // starts the scan.
        if (++finishedCount == scanCount) {
            transport.scanFolders(listIntent, listFolders, callback)
        }
    }

    override fun lsFinishedSuccess(list: List<SftpFileModel>?) {
        listFolders.addAll(list!!)

        if (++finishedCount == scanCount) {
            transport.scanFolders(listIntent, listFolders, callback)
        }
    }
}
