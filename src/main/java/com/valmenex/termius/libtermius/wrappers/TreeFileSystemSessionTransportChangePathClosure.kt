/*
 * Moves a tree-backed file session to a new directory and reports the resulting path string to the
 * listener. A path containing ".." takes the current document's parent and trims the path text.
 * Any other path is resolved relative to the current path first, then as an absolute path. The
 * transport's current document and current path are set together before the listener is called.
 */
package com.valmenex.termius.libtermius.wrappers

import android.text.TextUtils
import androidx.documentfile.provider.DocumentFile
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import kotlinx.coroutines.CoroutineScope

internal class TreeFileSystemSessionTransportChangePathClosure(
    private val path: String,
    private val transport: TreeFileSystemSessionTransport,
    private val sftpActionsListener: OnLibTermiusSftpSessionActionListener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var newPath = path
        var document: DocumentFile? = null
        if (newPath.contains("..")) {
            // A null parent leaves document null, so control falls through to the ordinary
            // resolution below.
            document = transport.currentDocumentFile.parentFile
            val splitArray = path.split(Regex("/"))
            if (!splitArray.isEmpty()) {
                // rebuild the path without its last two segments
                val length = splitArray.size - 2
                newPath = "/"
                if (length > 0) {
                    // Example: "/a/b/c/.." splits to ["", "a", "b", "c", ".."], giving length 3.
                    // The empty first piece is skipped, so the result is "/a/b".
                    for (i in 0 until length) {
                        if (!TextUtils.isEmpty(splitArray[i])) {
                            newPath += splitArray[i]
                            if (i != length - 1) {
                                newPath += "/"
                            }
                        }
                    }
                }
            }
        } else if (path.startsWith("//")) {
            // Collapses a leading double slash, so "//x" becomes "/x".
            newPath = path.substring(1)
        }
        if (document != null) {
            transport.currentDocumentFile = document
            transport.currentPath = newPath
            sftpActionsListener.onGetPathRequestFinished(newPath)
            return
        }
        document = transport.prepareDocumentFileFromCurrentPathRelative(path)
        if (document == null) {
            document = transport.prepareDocumentFileFromPath(newPath)
        }
        transport.currentDocumentFile = document
        transport.currentPath = newPath
        sftpActionsListener.onGetPathRequestFinished(newPath)
    }
}
