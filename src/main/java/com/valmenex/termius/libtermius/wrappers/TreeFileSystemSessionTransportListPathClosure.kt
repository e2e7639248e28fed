/*
 * Lists the children of a directory in a document tree and hands the sorted entries to the
 * listener. The target is the transport's cached current document when the path matches the
 * current path. Otherwise it is resolved relative to the current path, then as an absolute path.
 * Children are read with a content resolver query on the tree's child-documents URI, turned into
 * file models, sorted, and copied into the result. When the target is not a directory, the
 * listener still gets an empty list.
 */
package com.valmenex.termius.libtermius.wrappers

import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import app.sftp.model.SftpFileModel
import app.sftp.model.SftpFileUtils
import app.terminal.type.ViewMode
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineScope

internal class TreeFileSystemSessionTransportListPathClosure(
    private val path: String,
    private val transport: TreeFileSystemSessionTransport,
    private val fileSystemEntries: MutableList<SftpFileModel>,
    private val sortType: ViewMode,
    private val sftpActionsListener: OnLibTermiusSftpSessionActionListener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var targetDir: DocumentFile?
        val result = arrayListOf<SftpFileModel>()
        // handle case that we already are in this path
        if (path == transport.currentPath) {
            targetDir = transport.currentDocumentFile
        } else {
            targetDir = transport.prepareDocumentFileFromCurrentPathRelative(path)
            if (targetDir == null) {
                targetDir = transport.prepareDocumentFileFromPath(path)
            }
        }

        if (targetDir.isDirectory) {
            val contentResolver = TermiusApplication.getAppContext().contentResolver
            val childrenUri: Uri =
                DocumentsContract.buildChildDocumentsUriUsingTree(
                    targetDir.uri,
                    DocumentsContract.getDocumentId(targetDir.uri)
                )

            var c: Cursor? = null
            try {
                // Only the five projected columns are read. Selection, arguments and sort order
                // are null, so the provider returns all children in its own order and sorting
                // happens further down.
                c = contentResolver.query(
                    childrenUri,
                    arrayOf(
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                        OpenableColumns.DISPLAY_NAME,
                        DocumentsContract.Document.COLUMN_MIME_TYPE,
                        OpenableColumns.SIZE,
                        DocumentsContract.Document.COLUMN_LAST_MODIFIED
                    ),
                    null,
                    null,
                    null
                )
                while (c != null && c.moveToNext()) {
                    val documentId = c.getString(c.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID))
                    val file = SftpFileUtils.fromDocument(
                        c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)),
                        c.getString(c.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE)),
                        c.getLong(c.getColumnIndex(OpenableColumns.SIZE)),
                        c.getLong(c.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED))
                    )
                    // Each child gets a document URI built from the parent's tree URI and its own
                    // document id, so later operations can address it within the same tree.
                    file.uri = DocumentsContract.buildDocumentUriUsingTree(targetDir.uri, documentId)
                    // Entries are added to the caller-supplied list, so that list is mutated. Rows
                    // read before an exception stay in it and are still sorted and reported.
                    fileSystemEntries.add(file)
                }
            } catch (e: Exception) {
                ErrorReporter.logException(e)
            } finally {
                c?.close()
            }

            val curPath = transport.prepareCurrentPath(targetDir)
            SftpFileUtils.sortFileList(fileSystemEntries, curPath, sortType)
            result.addAll(fileSystemEntries)
        }
        sftpActionsListener.onLsRequestFinished(result, "")
    }
}
