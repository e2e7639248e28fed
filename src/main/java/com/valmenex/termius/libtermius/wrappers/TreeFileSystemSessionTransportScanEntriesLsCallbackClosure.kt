/*
 * Handles the `ls` results for one level of a folder scan. Each successful listing is appended to
 * the shared `entriesForNextStep`, and the listing that brings the counter to `countOfFolders`
 * calls `transport.scanEntries` with the gathered entries to go one level deeper. Failures are
 * handed to a separate closure launched in the same scope, which receives this instance and the
 * same lists. Both paths run inside coroutines on `localScope`.
 */
package com.valmenex.termius.libtermius.wrappers

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TreeFileSystemSessionTransportScanEntriesLsCallbackClosure(
    private val localScope:CoroutineScope,
    private val entriesForNextStep: MutableList<SftpFileModel>,
    private val countOfFolders:Int,
    private val transport: TreeFileSystemSessionTransport,
    private val absPath: String,
    private val resultList:MutableList<SftpFileModel>,
    private val scanFolderCallback: ScanFolderCallback
):LsCallback {
    /**
     * This counts successful listings for this level. For example, with `countOfFolders` of 3, the
     * third success starts the next scan. It is public, and this instance is passed to the error
     * closure.
     */
    var callbacksCounter = 0

    override fun lsFinishedError() {
        localScope.launch(
            block = TreeFileSystemSessionTransportScanEntriesLsCallbackLsFinishedErrorClosure1x1(
                this@TreeFileSystemSessionTransportScanEntriesLsCallbackClosure,
                countOfFolders,
                transport,
                absPath,
                resultList,
                entriesForNextStep,
                scanFolderCallback,
                this@TreeFileSystemSessionTransportScanEntriesLsCallbackClosure.localScope
            )
        )
    }

    override fun lsFinishedSuccess(foundEntriesByLs: List<SftpFileModel>) {
        localScope.launch {
            // Entries are added before the counter is bumped, so by the time the last callback
            // triggers the next scan, the list already holds every folder's results.
            entriesForNextStep.addAll(foundEntriesByLs)
            callbacksCounter++

            // Once every folder of this level has been listed, scan the next level
            if(callbacksCounter == countOfFolders){
                // The scan fires once, on the call that makes the counter exactly
                // `countOfFolders`. With `countOfFolders` of 0 it never fires from here.
                transport.scanEntries(absPath,resultList, entriesForNextStep, scanFolderCallback,this@TreeFileSystemSessionTransportScanEntriesLsCallbackClosure.localScope)
            }
        }
    }
}
