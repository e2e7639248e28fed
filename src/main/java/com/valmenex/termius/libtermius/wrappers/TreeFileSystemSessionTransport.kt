/*
 * Exposes an Android Storage Access Framework document tree as a file-system session for the SFTP
 * layer. It resolves slash-separated paths by walking DocumentFile children, either from the tree
 * root or from the current folder. Each path segment is matched against a name derived from the
 * child's document ID, not against its display name. Most operations are launched on a private
 * single-thread coroutine scope and answer through OnLibTermiusSftpSessionActionListener, with an
 * empty message for success and a localized string for failure. Change mode, storage class, S3 and
 * writer requests get a fixed message, null or nothing.
 */
package com.valmenex.termius.libtermius.wrappers

import android.net.Uri
import android.text.TextUtils
import androidx.documentfile.provider.DocumentFile
import app.terminal.session3.SessionLogger
import app.sftp.model.SftpFileModel
import app.sftp.model.SftpFileUtils
import app.terminal.type.ViewMode
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.Bucket
import com.amazonaws.services.s3.model.StorageClass
import com.valmenex.termius.libtermius.sftp.IFileStreamController
import com.valmenex.termius.libtermius.sftp.IReadFileCallback
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport
import com.valmenex.termius.libtermius.wrappers.sftp.LocalFileReader
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.transfer.TransferProgressListener
import com.server.auditor.ssh.client.transfer.SftpManager2.StorageClassListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * Takes the tree URI as an encoded string; construction throws IllegalArgumentException when no
 * DocumentFile can be built from it (see init).
 */
class TreeFileSystemSessionTransport(localEncodedUri: String) : FileSystemSessionTransport() {

    /**
     * SupervisorJob lets one launched operation fail on its own without cancelling the scope or
     * operations launched later.
     */
    private val superJob = SupervisorJob()
    /**
     * With a single worker thread, blocks launched on scope run one after another, so they never
     * read or update currentPath and currentDocumentFile at the same time.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private val scope = CoroutineScope(dispatcher + superJob)

    companion object {
        private const val pathDivider = "/"
        private const val changeModeIsNotSupported = "Change mode is not supported"
        private const val rootPath = "/"
        private const val parentFolderAlias = ".."
        private const val pathFormat = "%s/%s"
        private const val storageDivider = ":"
        private const val empty = ""
        private const val illegalArgumentExceptionMessage = "Incorrect uri address"
    }

    /**
     * Tree root built from the constructor URI; every absolute lookup starts its walk here.
     */
    internal val rootDocumentFile: DocumentFile
    /**
     * Folder that relative lookups and rename start from; init sets it to the root.
     */
    internal var currentDocumentFile: DocumentFile
    /**
     * Slash path paired with currentDocumentFile, starting as "/"; relative lookups compare
     * incoming paths against it as a string prefix.
     */
    internal var currentPath: String

    /**
     * Derives a name from a document ID: the text after the last "/" if there is one, otherwise
     * the text after the first ":", otherwise an empty string. E.g. "vol:Docs/a.txt" gives "a.txt"
     * and "vol:Docs" gives "Docs"; an ID with neither separator gives "", which no non-empty path
     * segment can match.
     */
    private fun String.convertDocumentIdToName(): String {
        return if (this.indexOf(pathDivider) >= 0) {
            this.substringAfterLast(pathDivider, empty)
        } else if (this.contains(storageDivider)) {
            this.substringAfter(storageDivider, empty)
        } else {
            empty
        }
    }

    /**
     * Lists the children of [entry] located in [cwd], naming them relative to [entry]
     */
    private suspend fun lsDirectory(cwd: String, entry: SftpFileModel): List<SftpFileModel> {
        val result = mutableListOf<SftpFileModel>()
        val dirPath = "${cwd}/${entry.name}"
        // The relative lookup is tried first; the absolute fallback never returns null, so an
        // unresolved path lands on the deepest matched ancestor or on the root.
        val curFile = prepareDocumentFileFromCurrentPathRelative(dirPath) ?: prepareDocumentFileFromPath(dirPath)
        // When the resolved file is not a directory, the returned list stays empty.
        if (curFile.isDirectory) {
            val entries = curFile.listFiles()
            entries.forEach {
                val sftpAttrs = SftpFileUtils.fromAttributes(it)
                // Child names are prefixed with the scanned entry's name, e.g. entry "pics" with
                // child "a.jpg" becomes "pics/a.jpg".
                sftpAttrs.name = "${entry.name}/${it.name}"
                result.add(sftpAttrs)
            }
        }
        return result
    }

    /**
     * Builds the path of the folder holding file by walking parentFile up to the root, prepending
     * "name/" for each ancestor and a leading "/" at the end. The file's own name is not included,
     * and ancestors with a null name are skipped. E.g. parent "Docs" under root "Tree" gives
     * "/Tree/Docs/".
     */
    internal suspend fun prepareCurrentPath(file: DocumentFile): String {
        var currentPathBuilder = StringBuilder()
        var prevFile: DocumentFile? = file.parentFile
        while (prevFile != null) {
            prevFile.name?.let {
                currentPathBuilder.insert(0, pathDivider)
                currentPathBuilder.insert(0, it)
            }
            prevFile = prevFile.parentFile
        }
        currentPathBuilder.insert(0, pathDivider)
        return currentPathBuilder.toString()
    }

    /**
     * Strict lookup from the root: returns a file only when the final segment is found in the
     * folder reached so far, otherwise null. So "/" or any path ending in "/" gives null, since
     * its last segment is empty.
     */
    private suspend fun prepareDirectoryDocumentFileFromPath(path: String): DocumentFile? {
        val pathSegments = path.split("/")
        var currentFile = rootDocumentFile

        pathSegments.forEachIndexed { index, it ->
            if (!TextUtils.isEmpty(it)) {
                val childFiles = currentFile.listFiles()
                var selectedFile: DocumentFile? = null
                for (childDocumentFile in childFiles) {
                    val childDocumentId = childDocumentFile.uri.lastPathSegment ?: empty
                    val childDocumentName = childDocumentId.convertDocumentIdToName()
                    if (childDocumentName == it) {
                        selectedFile = childDocumentFile
                        break
                    }
                }
                // a segment that is not found is skipped
                if (selectedFile != null) {
                    // Only a match on the last segment ends the walk with a result; earlier
                    // matches just move the descent one level down.
                    if (index == pathSegments.size - 1) {
                        return selectedFile
                    } else {
                        currentFile = selectedFile!!
                    }
                }
            }
        }
        return null
    }

    /**
     * Handles only a path equal to currentPath or starting with it, descending from
     * currentDocumentFile by the remaining segments with the same matching rules as the strict
     * lookup. Any other path, or an unmatched last segment, gives null. E.g. with currentPath "/",
     * the path "/a/b" descends through "a" and then "b".
     */
    internal suspend fun prepareDocumentFileFromCurrentPathRelative(path: String): DocumentFile? {
        if (path == currentPath) {
            return currentDocumentFile
        } else if (path.startsWith(currentPath)) {
            val relativePath = path.substringAfter(currentPath)
            val pathSegments = relativePath.split("/")
            var currentFile = currentDocumentFile

            pathSegments.forEachIndexed { index, it ->
                if (!TextUtils.isEmpty(it)) {
                    val childFiles = currentFile.listFiles()
                    var selectedFile: DocumentFile? = null
                    for (childDocumentFile in childFiles) {
                        val childDocumentId = childDocumentFile.uri.lastPathSegment ?: empty
                        val childDocumentName =
                            childDocumentId.convertDocumentIdToName()
                        if (childDocumentName == it) {
                            selectedFile = childDocumentFile
                            break
                        }
                    }
                    // a segment that is not found is skipped
                    if (selectedFile != null) {
                        if (index == pathSegments.size - 1) {
                            return selectedFile
                        } else {
                            currentFile = selectedFile!!
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Lenient lookup from the root that never returns null: each found segment moves one level
     * down, and an unmatched segment leaves the position where it was. So "/a/missing" returns the
     * file for "a", and a wholly unknown path returns the root.
     */
    internal suspend fun prepareDocumentFileFromPath(path: String): DocumentFile {
        if (path == rootPath) {
            return rootDocumentFile
        }
        val pathSegments = path.split(pathDivider)
        var currentFile = rootDocumentFile

        pathSegments.forEach {
            if (!TextUtils.isEmpty(it)) {
                val childFiles = currentFile.listFiles()
                for (childDocumentFile in childFiles) {
                    val childDocumentId = childDocumentFile.uri.lastPathSegment ?: empty
                    val childDocumentName = childDocumentId.convertDocumentIdToName()
                    if (childDocumentName == it) {
                        currentFile = childDocumentFile
                        break
                    }
                }
            }
        }
        return currentFile
    }

    /**
     * Adds every entry of fileSystemEntries to sourceFs and lists each directory entry one level
     * deep. Each listing is handed to a TreeFileSystemSessionTransportScanEntriesLsCallbackClosure
     * built with the directory count. With no directories, scanFinished is called at once and no
     * closure is created.
     */
    internal suspend fun scanEntries(
        absolutePath: String,
        sourceFs: MutableList<SftpFileModel>,
        fileSystemEntries: List<SftpFileModel>,
        scanFolderCallback: ScanFolderCallback,
        subCoroutineScope: CoroutineScope
    ) {
        // collect all entries and pick out the dir entities
        val dirs = mutableListOf<SftpFileModel>()
        val result = mutableListOf<SftpFileModel>()
        for (entry in fileSystemEntries) {
            if (entry.isDirectory) {
                sourceFs.add(entry)
                dirs.add(entry)
            } else {
                sourceFs.add(entry)
            }
        }

        val dirCount = dirs.size
        if (dirCount == 0) {
            scanFolderCallback.scanFinished()
            return
        }

        // The closure gets dirCount, the shared result list, this transport, absolutePath and
        // sourceFs; lsFinishedSuccess is then called once per directory.
        val lsCallback = TreeFileSystemSessionTransportScanEntriesLsCallbackClosure(
            subCoroutineScope,
            result,
            dirCount,
            this,
            absolutePath,
            sourceFs,
            scanFolderCallback
        )

        // Directories are listed one at a time in the calling coroutine, in the order they
        // appeared in fileSystemEntries.
        for (dir in dirs){
            val dirEntries = lsDirectory(absolutePath, dir)
            lsCallback.lsFinishedSuccess(dirEntries)
        }
    }

    /**
     * A local tree needs no connection: connect, disconnect and dispose do nothing, and
     * isConnected always reports true.
     */
    override fun connect() {}

    /**
     * Just reports that changing the mode is not supported
     */
    override fun changeMode(path: String, mod: Int, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        sftpActionsListener.onChangeModeRequestFinished(changeModeIsNotSupported)
    }

    override fun changePath(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // Runs on the single-thread scope; the closure gets this transport, so it can reach the
        // path lookups and the current folder state.
        scope.launch(block = TreeFileSystemSessionTransportChangePathClosure(path, this, sftpActionsListener))
    }

    override fun isConnected(): Boolean = true

    override fun disconnect() {}

    override fun dispose() {}

    override fun cancelTransferring() {
        // ignore
    }

    override fun getLogger(): SessionLogger {
        // A new SessionLogger is created on every call.
        return SessionLogger()
    }

    override fun getCurrentPath() = currentPath

    override fun getFileReader(path: String, readCallback: IReadFileCallback): IFileStreamController {
        // The reader resolves path from the tree root, not from the current folder.
        return LocalFileReader(rootDocumentFile, path, readCallback)
    }

    override fun getGetSizeFileModels(
        direction: Int,
        isFilesForRemoving: Boolean,
        path: String,
        fileSystemEntries: MutableList<SftpFileModel>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Unlike the listing and path closures, this one gets no reference to this transport.
        scope.launch(
            block = TreeFileSystemSessionTransportGetGetSizeFileModelsClosure(
                fileSystemEntries, sftpActionsListener, direction, isFilesForRemoving, path
            )
        )
    }

    override fun getLocalCurrentFile(): DocumentFile {
        return currentDocumentFile
    }

    override fun getLocalRootFile(): DocumentFile {
        return rootDocumentFile
    }

    override fun getFileWriter(path: String, append: Int, writeCallback: IWriteFileCallback): IFileStreamController? {
        // This transport supplies no writer; callers always get null.
        return null
    }

    override fun fetchStorageClass(path: String?, listener: StorageClassListener?) {
        // ignore
    }

    override fun changeStorageClass(path: String?, storageClass: StorageClass?, listener: StorageClassListener?) {
        // ignore
    }

    override fun listPath(
        sortType: ViewMode,
        fileSystemEntries: MutableList<SftpFileModel>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // The closure gets this transport along with sortType, the path and the list to fill.
        scope.launch(
            block = TreeFileSystemSessionTransportListPathClosure(
                path, this, fileSystemEntries, sortType, sftpActionsListener
            )
        )
    }

    override fun makeDirectory(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // dirFile is the folder that will hold the new directory: the deepest existing folder
            // along path, found through the lenient fallback.
            var dirFile = prepareDocumentFileFromCurrentPathRelative(path)
                ?: prepareDocumentFileFromPath(path)
            // When the strict lookup finds the full path and it is the same document as dirFile,
            // the target already exists and the request fails with the cannot-create message.
            val existingDir = prepareDirectoryDocumentFileFromPath(path)
            if (existingDir != null && existingDir.uri == dirFile.uri) {
                sftpActionsListener.onMkDirRequestFinished(
                        TermiusApplication.getAppContext().getString(R.string.private_storage_cannot_create_dir)
                )
                return@launch
            }

            // split always yields at least one element, so newDirPath is path itself.
            var newDirPath = path.split("/").let {
                return@let if (it.isNotEmpty()) {
                    path
                } else {
                    null
                }
            }

            // The last segment becomes the new folder's name under dirFile. E.g. "/docs/new" with
            // only "docs" existing creates "new" inside "docs". A null or non-existent result is
            // reported with the cannot-create message.
            newDirPath?.split("/")?.last()?.let {
                val newDir = dirFile.createDirectory(it)
                if (newDir != null && newDir.exists()) {
                    sftpActionsListener.onMkDirRequestFinished("")
                } else {
                    sftpActionsListener.onMkDirRequestFinished(
                            TermiusApplication.getAppContext().getString(R.string.private_storage_cannot_create_dir)
                    )
                }
            }
        }
    }

    override fun prepareListForDeleteAndGet(
        direction: Int,
        isFilesForRemoving: Boolean,
        isFileTransferBetweenRemoteHosts: Boolean,
        absPath: String,
        initialFileSystemEntries: MutableList<SftpFileModel>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // A fresh sourceFs is made for each request and shared by scanEntries and the scan
            // callback.
            val sourceFs = mutableListOf<SftpFileModel>()

            val scanFolderCallback = TreeFileSystemSessionTransportPrepareListForDeleteAndGetScanCallbackClosure1x1(
                sftpActionsListener, direction, isFilesForRemoving, isFileTransferBetweenRemoteHosts, absPath, sourceFs
            )

            // The launched coroutine is passed as subCoroutineScope, so coroutines launched on it
            // become children of this request's job.
            scanEntries(absPath, sourceFs, initialFileSystemEntries, scanFolderCallback, this)
        }
    }

    override fun remove(path: String, isDir: Boolean, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // The fallback is the strict lookup, so a path that cannot be matched fully gives
            // null; then no delete is attempted and the failure message is sent with path.
            val dirFile = prepareDocumentFileFromCurrentPathRelative(path) ?: prepareDirectoryDocumentFileFromPath(path)

            if (isDir) {
                if (dirFile?.delete() == true) {
                    // On success both strings are empty and the completion lambda does nothing.
                    sftpActionsListener.onRmDirRequestFinished("", "") {}
                } else {
                    sftpActionsListener.onRmDirRequestFinished(
                        TermiusApplication.getAppContext().getString(R.string.private_storage_cannot_rm_dir),
                        path
                    ) {}
                }
            } else {
                if (dirFile?.delete() == true) {
                    sftpActionsListener.onRmRequestFinished("", path)
                } else {
                    sftpActionsListener.onRmRequestFinished(
                            TermiusApplication.getAppContext().getString(R.string.private_storage_cannot_rm_file),
                            path
                    )
                }
            }
        }
    }

    override fun rename(path: String, newPath: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // Only direct children of currentDocumentFile are searched, and path is compared with
            // the whole derived name, so it has to be a bare name in the current folder.
            val childFiles = currentDocumentFile.listFiles()
            var renamedFile: DocumentFile? = null
            for (childDocumentFile in childFiles) {
                val childDocumentId = childDocumentFile.uri.lastPathSegment?: empty
                val childDocumentName = childDocumentId.convertDocumentIdToName()
                if (childDocumentName == path) {
                    renamedFile = childDocumentFile
                    break
                }
            }
            if (renamedFile != null) {
                // newPath is passed to renameTo unchanged as the new name. Both a missing child
                // and a false result send the same unable-rename message, formatted with path.
                if (renamedFile?.renameTo(newPath)!!) {
                    sftpActionsListener.onRenameRequestFinished("")
                } else {
                    sftpActionsListener.onRenameRequestFinished(TermiusApplication.getAppContext().getString(R.string.private_storage_unable_rename, path))
                }
            } else {
                sftpActionsListener.onRenameRequestFinished(TermiusApplication.getAppContext().getString(R.string.private_storage_unable_rename, path))
            }
        }
    }

    override fun requestHomePath(sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // The closure gets this transport and reports the home path through the listener.
        scope.launch(block = TreeFileSystemSessionTransportRequestHomePathClosure(sftpActionsListener, this))
    }


    /**
     * No S3 client or bucket belongs to a local tree; both getters return null.
     */
    override fun getS3Client(): AmazonS3Client? {
        return null
    }

    override fun getS3Bucket(): Bucket? {
        return null
    }

    override fun transferDirectory(
        direction: Int,
        isLastFileEntry: Boolean,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // Resolved the same way as in makeDirectory: the deepest existing folder along path
            // becomes the parent of the new directory.
            var dstDocument = prepareDocumentFileFromCurrentPathRelative(path)
                ?: prepareDocumentFileFromPath(path)
            val dstParentDocument = prepareDirectoryDocumentFileFromPath(path)
            // isSamePath is true only when the strict lookup finds the full path and it is the
            // same document as dstDocument.
            val isSamePath = if (dstParentDocument != null) dstDocument.uri == dstParentDocument.uri else false
            // Check if the directory already exists in destination path
            if (isSamePath) {
                // A directory that already exists counts as transferred and is reported with the
                // same direction and isLastFileEntry values.
                sftpActionsListener.onFileTransferred(direction, isLastFileEntry)
                return@launch
            }

            var newDirPath = path.split("/").let {
                return@let if (it.isNotEmpty()) {
                    path
                } else {
                    null
                }
            }

            newDirPath?.split("/")?.last()?.let {
                // Creating the last segment under dstDocument reports success only when the new
                // directory exists afterwards.
                val newDir = dstDocument.createDirectory(it)
                if (newDir!= null && newDir.exists()) {
                    sftpActionsListener.onFileTransferred(direction, isLastFileEntry)
                    return@launch
                }
            }

            // Any other outcome, such as a null or missing new directory, ends in onError(0)
            // rather than onFileTransferred.
            sftpActionsListener.onError(0)
        }
    }

    override fun transferFile(
        direction: Int,
        absoluteSourcePath: String,
        sourcePath: String,
        destinationPath: String,
        isLastFileEntry: Boolean,
        isFileTransferBetweenRemoteHosts: Boolean,
        sourceSftpManager: SftpManager,
        destinationSftpManager: SftpManager,
        sftpProgressMonitor: TransferProgressListener,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // All arguments are forwarded to the closure unchanged; this transport itself is not
        // passed.
        scope.launch(
            block = TreeFileSystemSessionTransportTransferFileClosure(
                isFileTransferBetweenRemoteHosts,
                direction,
                destinationSftpManager,
                sourcePath,
                isLastFileEntry,
                sftpActionsListener,
                destinationPath,
                absoluteSourcePath,
                sourceSftpManager,
                sftpProgressMonitor,
            )
        )
    }

    init {
        // A null result from fromTreeUri aborts construction with IllegalArgumentException
        // carrying illegalArgumentExceptionMessage.
        rootDocumentFile = DocumentFile.fromTreeUri(
            TermiusApplication.getAppContext(),
            Uri.parse(localEncodedUri)
        ) ?: throw IllegalArgumentException(illegalArgumentExceptionMessage)

        // The current folder starts at the root, so relative lookups and rename begin there until
        // it is changed.
        currentDocumentFile = rootDocumentFile
        currentPath = rootPath
    }
}
