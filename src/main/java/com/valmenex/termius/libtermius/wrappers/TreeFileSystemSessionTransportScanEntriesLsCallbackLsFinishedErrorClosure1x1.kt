/*
 * Counts the folder listings that have reported back within one scan step. When the count reaches
 * the number of folders in that step, it starts the next step through the transport with the
 * collected results and the queued entries.
 */
package com.valmenex.termius.libtermius.wrappers

import app.sftp.model.SftpFileModel
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import kotlinx.coroutines.CoroutineScope

internal class TreeFileSystemSessionTransportScanEntriesLsCallbackLsFinishedErrorClosure1x1(
    private val callback: TreeFileSystemSessionTransportScanEntriesLsCallbackClosure,
    private val countOfFolders: Int,
    private val transport: TreeFileSystemSessionTransport,
    private val absPath: String,
    private val resultList: MutableList<SftpFileModel>,
    private val entriesForNextStep: MutableList<SftpFileModel>,
    private val scanFolderCallback: ScanFolderCallback,
    private val localScope: CoroutineScope
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The counter lives on the shared callback, so every closure of one step increments the
        // same value. The equality check fires once, and a countOfFolders of 0 never matches.
        callback.callbacksCounter += 1

        // the next scan step starts once every folder has reported back
        if (callback.callbacksCounter == countOfFolders) {
            transport.scanEntries(
                absPath,
                resultList,
                entriesForNextStep,
                scanFolderCallback,
                localScope
            )
        }
    }
}
