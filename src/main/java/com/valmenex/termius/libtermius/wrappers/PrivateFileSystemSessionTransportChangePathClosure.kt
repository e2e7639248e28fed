/*
 * Changes the transport's current directory to a requested path. A trailing ".." moves to the
 * parent document and trims the path. The resulting document and path are stored on the transport
 * before the listener gets the path.
 */
package com.valmenex.termius.libtermius.wrappers

import android.text.TextUtils
import androidx.documentfile.provider.DocumentFile
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import kotlinx.coroutines.CoroutineScope

class PrivateFileSystemSessionTransportChangePathClosure(private val path: String,
                     private val transport: PrivateFileSystemSessionTransport,
                     private val sftpActionsListener: OnLibTermiusSftpSessionActionListener) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var fixedPath = path
        var currentFile: DocumentFile? = null
        when {
            fixedPath.endsWith("..") -> {
                currentFile = transport.currentDocumentFile.parentFile
                //rebuild the path without its last two segments, dropping redundant slashes
                val strings = fixedPath.split("/".toRegex()).toTypedArray()
                if (strings.isNotEmpty()) {
                    var newPath = "/"
                    // Copies each non-empty segment except the last two. For example, "/a/b/.."
                    // splits into ["", "a", "b", ".."] and gives "/a", and "/.." gives "/".
                    for (i in 0 until strings.size - 2) {
                        if (!TextUtils.isEmpty(strings[i])) {
                            newPath += strings[i]
                            if (i != strings.size - 3) {
                                newPath += "/"
                            }
                        }
                    }
                    fixedPath = newPath
                }
            }
            // This is checked only when the path does not end in "..". It strips one leading
            // slash, so "//a" becomes "/a".
            fixedPath.startsWith("//") -> {
                fixedPath = fixedPath.substring(1)
            }
        }
        // The path is resolved here when not stepping up, or when the current document has no
        // parent.
        val docFile = if (currentFile != null) { currentFile } else { transport.prepareDocumentFileFromPath(fixedPath) }
        transport.currentDocumentFile = docFile
        transport.currentPath = fixedPath
        sftpActionsListener.onGetPathRequestFinished(fixedPath)
    }

}
