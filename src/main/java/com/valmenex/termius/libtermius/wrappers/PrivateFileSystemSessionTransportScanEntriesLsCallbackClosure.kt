/*
 * Gathers the ls results of a batch of folders. Once countOfFolders listings have answered, it
 * asks the transport to scan the next level using the gathered entries. A failed listing adds
 * nothing but still counts, so one error does not stall the batch.
 */
package com.valmenex.termius.libtermius.wrappers

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PrivateFileSystemSessionTransportScanEntriesLsCallbackClosure internal constructor(private val localScope: CoroutineScope,
                                        private val entriesForNextStep: MutableList<SftpFileModel>,
                                        private val countOfFolders: Int,
                                        private val transport: PrivateFileSystemSessionTransport,
                                        private val absPath: String,
                                        private val resultList: MutableList<SftpFileModel>,
                                        private val scanFolderCallback: ScanFolderCallback): LsCallback {
    /**
     * Counts answers of both kinds, updated only inside coroutines launched on localScope. The
     * next scan fires only when this equals countOfFolders, so a count of 0 never triggers it from
     * here.
     */
    var callbacksCounter = 0

        override fun lsFinishedSuccess(foundEntriesByLs: List<SftpFileModel>) {
            localScope.launch {
                // Entries are added before the counter moves, so the scan started by the last
                // answer sees every gathered entry.
                entriesForNextStep.addAll(foundEntriesByLs)
                callbacksCounter++
                if (callbacksCounter == countOfFolders) {
                    transport.scanEntries(absPath, resultList, entriesForNextStep, scanFolderCallback, localScope)
                }
            }
        }

        override fun lsFinishedError() {
            localScope.launch {
                // An error skips adding entries but must still count, or the batch would never
                // reach countOfFolders.
                callbacksCounter++
                if (callbacksCounter == countOfFolders) {
                    transport.scanEntries(absPath, resultList, entriesForNextStep, scanFolderCallback, localScope)
                }
            }
        }

}
