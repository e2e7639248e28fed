/*
 * Writes an SSH key's public key text to a document URI through the content resolver and reports
 * the outcome through ExportCallback. Each export launches a coroutine on the main dispatcher,
 * opens and writes the URI on the injected IO dispatcher, then calls the callback back on the main
 * thread.
 */
package com.server.auditor.ssh.client.keymanager.export

import android.content.ContentResolver
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SshKeyFileExporter(
    private val ioDispatcher: CoroutineDispatcher,
    private val contentResolver: ContentResolver,
    private val exceptionLogger: ErrorReporter
) {

    /**
     * Returns at once; the result arrives later through the callback.
     */
    fun exportToFile(keyToExport: SshKeyDBModel, uri: Uri, callback: ExportCallback) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            var fileWriter: FileWriter? = null
            try {
                // Opening and writing block, so they run on ioDispatcher, not the main thread.
                withContext(ioDispatcher) {
                    var parcelFileDescriptor: ParcelFileDescriptor? =
                        contentResolver.openFileDescriptor(uri, "w")
                    parcelFileDescriptor?.apply {
                        fileWriter = FileWriter(fileDescriptor)
                        fileWriter?.write(keyToExport.publicKey)
                        fileWriter?.flush()
                        fileWriter?.close()
                        // Clearing the reference after close keeps the finally block from closing
                        // it again.
                        fileWriter = null
                    }
                }
                callback.onSuccess()
            } catch (e: IOException) {
                // An IOException from opening or writing is logged and reported through onError
                // instead of onSuccess.
                ErrorReporter.logException(e)
                callback.onError()
            } finally {
                // Closes the writer if the export failed before it was closed
                try {
                    fileWriter?.close()
                } catch (e: IOException) {
                    ErrorReporter.logException(e)
                }
            }
        }
    }

    interface ExportCallback {
        fun onSuccess()

        fun onError()
    }
}
