/*
 * Serves a "private" folder inside the app's internal files directory through the same session
 * transport interface a remote SFTP connection uses, so browsing code can list, create, delete,
 * rename and copy there. Most storage work is launched as a coroutine on a single-thread scope and
 * answers only through the OnLibTermiusSftpSessionActionListener passed in, with an empty error
 * string meaning success. Paths are slash-separated names resolved by walking children from
 * rootDocumentFile one segment at a time. Connection lifecycle, S3 and storage-class methods are
 * no-ops or return null or true.
 */
package com.valmenex.termius.libtermius.wrappers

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
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.transfer.SftpManager2
import com.server.auditor.ssh.client.transfer.TransferProgressListener
import app.sftp.model.SftpFileModel
import app.sftp.model.SftpFileUtils
import app.terminal.session3.SessionLogger
import app.terminal.type.ViewMode
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class PrivateFileSystemSessionTransport : FileSystemSessionTransport() {
    /**
     * Supervisor job: a launched coroutine that throws cancels only itself, so one failed
     * operation does not cancel the others launched on scope.
     */
    private val superJob: CompletableJob = SupervisorJob()
    /**
     * One worker thread runs every launched operation, so two operations never execute at the same
     * instant, and listener callbacks from launched blocks arrive on this thread rather than the
     * caller's.
     */
    private val dispatcher: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private val scope: CoroutineScope = CoroutineScope(dispatcher + superJob)
    /**
     * Fixed starting point for every path lookup; it wraps a plain File, so lookups walk real
     * directory listings.
     */
    internal val rootDocumentFile: androidx.documentfile.provider.DocumentFile
    /**
     * Directory that rename searches and getCurrentPath describes; it starts at the root.
     */
    internal var currentDocumentFile: androidx.documentfile.provider.DocumentFile
    /**
     * Starts as the root's absolute file-system path, which differs from the slash-joined names
     * prepareCurrentPath returns.
     */
    internal var currentPath: String

    init {
        // Only builds the path; constructing the File and DocumentFile does not create the folder
        // on disk.
        val appDir = File(TermiusApplication.getTermiusAppContext().filesDir.toString() + "/private")
        rootDocumentFile = androidx.documentfile.provider.DocumentFile.fromFile(appDir)
        currentDocumentFile = rootDocumentFile
        currentPath = appDir.absolutePath
    }

    override fun connect() { }
    override fun disconnect() { }
    override fun dispose() { }
    /**
     * Local storage needs no session, so this reports connected unconditionally.
     */
    override fun isConnected(): Boolean = true
    override fun getS3Client(): AmazonS3Client? = null
    override fun getS3Bucket(): Bucket? = null
    /**
     * Returns a new logger on each call; the transport keeps no reference to it.
     */
    override fun getLogger(): SessionLogger = SessionLogger()
    /**
     * Worked case: while currentDocumentFile is the root, which has no parent, this returns just
     * "/".
     */
    override fun getCurrentPath(): String = prepareCurrentPath(currentDocumentFile)
    override fun getLocalCurrentFile(): androidx.documentfile.provider.DocumentFile = currentDocumentFile
    override fun getLocalRootFile(): androidx.documentfile.provider.DocumentFile = rootDocumentFile

    override fun getFileReader(path: String, readCallback: IReadFileCallback): IFileStreamController {
        return LocalFileReader(rootDocumentFile, path, readCallback)
    }

    /**
     * Writing is not provided here; callers get null instead of a stream controller.
     */
    override fun getFileWriter(path: String, mode: Int, writeCallback: IWriteFileCallback): IFileStreamController? = null

    override fun listPath(
        sortType: ViewMode,
        fileSystemEntries: MutableList<SftpFileModel>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Resolves path, turns each child into an SftpFileModel, sorts, and reports a copy through
        // onLsRequestFinished with an empty error string.
        scope.launch {
            // Fresh list handed to the listener, separate from the caller's list.
            val entries: MutableList<SftpFileModel> = ArrayList()
            val documentFile: androidx.documentfile.provider.DocumentFile = prepareDocumentFileFromPath(path)
            // If the resolved entry is a plain file, the listener still gets an empty list with no
            // error.
            if (documentFile.isDirectory()) {
                val files = documentFile.listFiles()
                for (file in files) {
                    val entry: SftpFileModel = SftpFileUtils.fromAttributes(file)
                    // Entries are appended to the caller's fileSystemEntries, which is not cleared
                    // first, so anything already in it is sorted and reported along with them.
                    fileSystemEntries.add(entry)
                }
                // Sorting gets the parent-chain path of the listed directory as computed by
                // prepareCurrentPath.
                SftpFileUtils.sortFileList(
                    fileSystemEntries,
                    prepareCurrentPath(documentFile),
                    sortType
                )
                entries.addAll(fileSystemEntries)
            }
            sftpActionsListener.onLsRequestFinished(entries, emptyString)
        }
    }

    override fun changePath(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // Runs a separate closure on the worker thread, handing it the target path, this transport
        // and the listener.
        scope.launch(block = PrivateFileSystemSessionTransportChangePathClosure(path, this, sftpActionsListener))
    }

    override fun changeMode(path: String, mode: Int, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // Answers at once on the caller's thread, without launching, with the fixed not-supported
        // message.
        sftpActionsListener.onChangeModeRequestFinished(changeModeIsNotSupported)
    }

    override fun makeDirectory(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // If the full path exists this is that entry; otherwise the walk stops at the deepest
            // existing folder, which becomes the parent of the new directory.
            val documentFile: androidx.documentfile.provider.DocumentFile = prepareDocumentFileFromPath(path)
            // Non-null only when the last segment names an existing child.
            val existingDir = prepareDirectoryDocumentFileFromPath(path)
            // Equal URIs mean the target already exists, reported as a failure. Example: for
            // "/a/new" with folder a present and new absent, documentFile is a and existingDir is
            // null, so creation goes ahead.
            if (existingDir != null && existingDir.uri == documentFile.uri) {
                sftpActionsListener.onMkDirRequestFinished(
                    TermiusApplication.getTermiusAppContext()
                        .getString(R.string.private_storage_cannot_create_dir)
                )
                return@launch
            }
            val paths: List<String> = path.split(pathDivider).toTypedArray().toList()
            if (paths.isNotEmpty()) {
                // Only the last segment is created; missing intermediate segments are skipped by
                // the walk, so for "/x/y" with no x, y is created directly in the root.
                val newTreeDirectory: androidx.documentfile.provider.DocumentFile? = documentFile.createDirectory(paths[paths.size - 1])
                // A null result and a folder that does not exist afterwards both count as failure.
                if (newTreeDirectory == null || !newTreeDirectory.exists()) {
                    sftpActionsListener.onMkDirRequestFinished(
                        TermiusApplication.getTermiusAppContext()
                            .getString(R.string.private_storage_cannot_create_dir)
                    )
                } else {
                    sftpActionsListener.onMkDirRequestFinished(emptyString)
                }
            }
        }
    }

    override fun remove(path: String, isDir: Boolean, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // Needs an exact match of the last segment; a null lookup lands in the failure branch
            // because null?.delete() is not true.
            val file: androidx.documentfile.provider.DocumentFile? = prepareDirectoryDocumentFileFromPath(path)
            if (isDir) {
                // Directory success passes empty strings for both message and path plus an empty
                // lambda, whereas file success below echoes path.
                if (file?.delete() != true) {
                    sftpActionsListener.onRmDirRequestFinished(
                        TermiusApplication.getTermiusAppContext()
                            .getString(R.string.private_storage_cannot_rm_dir), path
                    ) { }
                } else {
                    sftpActionsListener.onRmDirRequestFinished(emptyString, emptyString) { }
                }
            } else {
                if (file?.delete() != true) {
                    sftpActionsListener.onRmRequestFinished(
                        TermiusApplication.getTermiusAppContext()
                            .getString(R.string.private_storage_cannot_rm_file), path
                    )
                } else {
                    sftpActionsListener.onRmRequestFinished(emptyString, path)
                }
            }
        }
    }

    override fun rename(path: String, newPath: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // Only direct children of currentDocumentFile are searched, and path is compared with
            // the whole child name, so it must be a bare name, not a slash path.
            val files = currentDocumentFile.listFiles()
            var renameFile: androidx.documentfile.provider.DocumentFile? = null
            for (file in files) {
                if (file.getName() == path) {
                    renameFile = file
                    break
                }
            }
            // A missing entry and a failed renameTo both report the failure message formatted with
            // the old name.
            if (renameFile == null || !renameFile.renameTo(newPath)) {
                sftpActionsListener.onRenameRequestFinished(
                    TermiusApplication.getTermiusAppContext()
                        .getString(R.string.private_storage_unable_rename, path)
                )
            } else {
                sftpActionsListener.onRenameRequestFinished(emptyString)
            }
        }
    }

    override fun requestHomePath(sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // As with changePath, the work runs in a separate closure on the worker thread, given the
        // listener and this transport.
        scope.launch(block = PrivateFileSystemSessionTransportRequestHomePathClosure(sftpActionsListener, this))
    }

    override fun transferDirectory(
        direction: Int,
        isLastFileEntry: Boolean,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // Same resolution as makeDirectory, but an already existing target directory counts as
            // transferred rather than an error.
            val initialDir: androidx.documentfile.provider.DocumentFile = prepareDocumentFileFromPath(path)
            val destinationDir: androidx.documentfile.provider.DocumentFile? = prepareDirectoryDocumentFileFromPath(path)
            if (destinationDir != null && initialDir.getUri() == destinationDir.getUri()) {
                sftpActionsListener.onFileTransferred(direction, isLastFileEntry)
                return@launch
            }
            val paths: List<String> = path.split(pathDivider).toTypedArray().toList()
            if (paths.isNotEmpty()) {
                // Created inside the deepest existing folder on the path, named after the last
                // segment.
                val newFile: androidx.documentfile.provider.DocumentFile? = initialDir.createDirectory(paths[paths.size - 1])
                if (newFile != null && newFile.exists()) {
                    sftpActionsListener.onFileTransferred(direction, isLastFileEntry)
                    return@launch
                }
            }
            // Reached only when creation fails; the listener gets code 0.
            sftpActionsListener.onError(0)
        }
    }

    override fun getGetSizeFileModels(
        depth: Int,
        isRecursive: Boolean,
        path: String,
        fileSystemEntries: MutableList<SftpFileModel>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // The closure receives every input; nothing here touches storage on the calling thread.
        scope.launch(block = PrivateFileSystemSessionTransportGetGetSizeFileModelsClosure(fileSystemEntries, sftpActionsListener, depth, isRecursive, path))
    }

    override fun prepareListForDeleteAndGet(
        direction: Int,
        isFilesForRemoving: Boolean,
        isFileTransferBetweenRemoteHosts: Boolean,
        absPath: String,
        initialFileSystemEntries: List<SftpFileModel>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Inside launch, this is the launched coroutine's scope, which scanEntries hands on to its
        // listing callback.
        scope.launch {
            // Collects the flattened result; the scan callback and scanEntries share it, and
            // scanEntries fills it.
            val fileSystemEntriesList: MutableList<SftpFileModel> = ArrayList()
            val scanFolderCallback: ScanFolderCallback = PrivateFileSystemSessionTransportPrepareListForDeleteAndGetScanCallbackClosure1x1(
                sftpActionsListener, direction, isFilesForRemoving, isFileTransferBetweenRemoteHosts, absPath,
                fileSystemEntriesList
            )
            scanEntries(
                absPath,
                fileSystemEntriesList,
                initialFileSystemEntries,
                scanFolderCallback,
                this
            )
        }
    }

    override fun transferFile(
        direction: Int,
        absoluteSourcePath: String,
        sourcePath: String,
        destinationPath: String,
        remoteHostTransfer: Boolean,
        isFileTransferBetweenRemoteHosts: Boolean,
        sourceSftpManager: SftpManager,
        destinationSftpManager: SftpManager,
        sftpProgressMonitor: TransferProgressListener,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // Runs on the worker thread; managers, progress listener and listener are passed
            // straight through.
            transferFileAction(
                isFileTransferBetweenRemoteHosts,
                direction,
                destinationSftpManager,
                sourcePath,
                remoteHostTransfer,
                sftpActionsListener,
                destinationPath,
                absoluteSourcePath,
                sourceSftpManager,
                sftpProgressMonitor
            )
        }
    }

    /**
     * Does nothing; transfers here cannot be cancelled through this method.
     */
    override fun cancelTransferring() { }
    /**
     * Storage classes belong to S3, so both methods do nothing and never invoke the callback.
     */
    override fun changeStorageClass(absPath: String, storageClass: StorageClass, callback: SftpManager2.StorageClassListener) { }
    override fun fetchStorageClass(absPath: String?, callback: SftpManager2.StorageClassListener?) { }

    /**
     * Lists one level below directory, which sits under path, and renames each child to
     * directory/child so names stay relative to path; e.g. folder logs holding a.txt gives
     * logs/a.txt. A non-directory yields an empty list.
     */
    private fun lsDirectory(path: String, directory: SftpFileModel): List<SftpFileModel> {
        val list: MutableList<SftpFileModel> = ArrayList()
        val documentFile: androidx.documentfile.provider.DocumentFile = prepareDocumentFileFromPath(
            path + File.separator + directory.name
        )
        if (documentFile.isDirectory()) {
            val files = documentFile.listFiles()
            for (file in files) {
                val entry: SftpFileModel = SftpFileUtils.fromAttributes(file)
                entry.name = directory.name + "/" + file.getName()
                list.add(entry)
            }
        }
        return list
    }

    // Builds the path from the parent chain only; the file's own name is not part of it.
    internal fun prepareCurrentPath(documentFile: androidx.documentfile.provider.DocumentFile): String {
        // For b inside a inside the root, the loop prepends "a/" and then the root's name and a
        // slash; ancestors whose name is null add nothing.
        var currentDocument: androidx.documentfile.provider.DocumentFile? = documentFile.getParentFile()
        val currentPathBuilder = StringBuilder()
        while (currentDocument != null) {
            val currentFileName: String? = currentDocument.getName()
            if (currentFileName != null) {
                currentPathBuilder.insert(0, pathDivider)
                currentPathBuilder.insert(0, currentFileName)
            }
            currentDocument = currentDocument.getParentFile()
        }
        // Leading slash is added last, so a file with no named ancestors yields just "/".
        currentPathBuilder.insert(0, pathDivider)
        return currentPathBuilder.toString()
    }

    // Returns the entry matching the last path segment; segments without a match are skipped.
    private fun prepareDirectoryDocumentFileFromPath(path: String): androidx.documentfile.provider.DocumentFile? {
        // A leading slash gives an empty first segment, which normally matches no child and is
        // skipped. Example: "/docs/x" splits into "", "docs", "x"; docs is entered, and x is
        // returned only if it is a child of docs.
        val pathNames: Array<String> = path.split(pathDivider).toTypedArray()
        var partOfPathIndex = 0
        var currentDirectory: androidx.documentfile.provider.DocumentFile = rootDocumentFile
        while (partOfPathIndex < pathNames.size) {
            val partOfPath: String = pathNames[partOfPathIndex++]
            val files = currentDirectory.listFiles()
            for (file in files) {
                val currentFileName: String? = file.getName()
                if (currentFileName == null || !(currentFileName == partOfPath)) continue
                // partOfPathIndex was already advanced, so subtracting one tests whether this is
                // the last segment.
                if (partOfPathIndex - 1 == pathNames.size - 1) {
                    return file
                } else {
                    currentDirectory = file
                    break
                }
            }
        }
        // Null when the last segment names no child of the folder reached.
        return null
    }

    // Walks the path from the root; segments without a match are skipped.
    internal fun prepareDocumentFileFromPath(path: String): androidx.documentfile.provider.DocumentFile {
        // Shortcut: a bare slash is the root without listing any folder.
        if (pathDivider == path) {
            return rootDocumentFile
        }
        val pathNames: Array<String> = path.split(pathDivider).toTypedArray()
        var partOfPathIndex = 0
        var currentDirectory: androidx.documentfile.provider.DocumentFile = rootDocumentFile
        while (partOfPathIndex < pathNames.size) {
            val partOfPath: String = pathNames[partOfPathIndex++]
            val files = currentDirectory.listFiles()
            for (file in files) {
                val currentFileName: String? = file.getName()
                if (currentFileName == null || !(currentFileName == partOfPath)) continue
                if (partOfPathIndex - 1 == pathNames.size - 1) {
                    return file
                } else {
                    currentDirectory = file
                    break
                }
            }
        }
        // Unlike prepareDirectoryDocumentFileFromPath, a missing last segment returns the deepest
        // folder reached instead of null; makeDirectory and transferDirectory use it as the parent
        // to create in.
        return currentDirectory
    }

    /**
     * Copies every initial entry into fileSystemEntriesList, then lists one level under each
     * directory among them and feeds each listing to a single LsCallback closure told how many
     * directories to expect. Listings run one after another on the calling coroutine. With no
     * directories, scanFinished is called at once and no closure is built.
     */
    internal suspend fun scanEntries(
        path: String,
        fileSystemEntriesList: MutableList<SftpFileModel>,
        fileSystemEntries: List<SftpFileModel>,
        callback: ScanFolderCallback,
        coroutineScope: CoroutineScope
    ) {
        val directories: MutableList<SftpFileModel> = ArrayList()
        val entries: MutableList<SftpFileModel> = ArrayList()
        for (sftpFileModel in fileSystemEntries) {
            if (sftpFileModel.isDirectory) {
                // Directories go to both lists: into the result in original order and into the set
                // to expand.
                fileSystemEntriesList.add(sftpFileModel)
                directories.add(sftpFileModel)
            } else {
                fileSystemEntriesList.add(sftpFileModel)
            }
        }
        val pendingDirectoriesCount = directories.size
        if (pendingDirectoriesCount == 0) {
            callback.scanFinished()
            return
        }
        // The count given to the closure equals the number of lsFinishedSuccess calls made below.
        val pendingLsDirectories = pendingDirectoriesCount
        val scanEntriesLsCallback: LsCallback = PrivateFileSystemSessionTransportScanEntriesLsCallbackClosure(
            coroutineScope,
            entries,
            pendingLsDirectories,
            this@PrivateFileSystemSessionTransport,
            path,
            fileSystemEntriesList,
            callback
        )
        for (sftpFileModel in directories) {
            // Listing is synchronous and reads only one level per directory here.
            val directoryEntries: List<SftpFileModel?> = lsDirectory(path, sftpFileModel)
            scanEntriesLsCallback.lsFinishedSuccess(directoryEntries)
        }
    }

    companion object {
        /**
         * Empty error text is how listeners are told an operation succeeded.
         */
        private const val emptyString: String = ""
        private const val changeModeIsNotSupported: String = "Change mode is not supported"
        /**
         * Separator used to split and join every slash path in this class.
         */
        private const val pathDivider: String = "/"
        private const val incorrectPrefix: String = "//"
        private const val pathFormat: String = "%s/%s"
        private const val parentFolderAlias: String = ".."
    }
}
