/*
 * Presents one S3 bucket as a browsable file system by listing every object in the bucket,
 * building an in-memory tree from the object keys, and answering listing, size, scan and
 * storage-class requests from that tree. A listing request pages through the whole bucket in a
 * background coroutine, replaces the tree in parseTree, and then calls back into parseS3Finished.
 * parseS3Finished turns the children of the requested prefix into SFTP-style entries. Creating
 * directories, uploading, renaming, removing and changing storage classes are handed to task
 * objects launched in the class's coroutine scope, and the blocking S3 calls are switched onto a
 * single-thread dispatcher. The tree and currentPath are shared state: folder scans and
 * storage-class lookups only see what the last full listing loaded, and key prefixes are derived
 * from currentPath with its leading slash removed.
 */
package app.s3.tree

import android.text.TextUtils
import app.sftp.model.SftpFileModel
import app.sftp.model.SftpFileUtils
import app.terminal.session3.SessionLogger
import app.terminal.type.ViewMode
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.Bucket
import com.amazonaws.services.s3.model.ObjectListing
import com.amazonaws.services.s3.model.PutObjectResult
import com.amazonaws.services.s3.model.S3ObjectSummary
import com.amazonaws.services.s3.model.StorageClass
import com.valmenex.termius.libtermius.sftp.IFileStreamController
import com.valmenex.termius.libtermius.sftp.IReadFileCallback
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.CalculateSizeCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.S3ParseCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import com.server.auditor.ssh.client.transfer.TransferProgressListener
import com.server.auditor.ssh.client.transfer.SftpManager2.StorageClassListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.documentfile.provider.DocumentFile
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

/**
 * The caller supplies the client and bucket, and getS3Client and getS3Bucket return them
 * unchanged; disconnect shuts this client down.
 */
class AwsS3FileSystemSessionTransport(
    internal val mAmazonS3Client: AmazonS3Client,
    internal val mBucket: Bucket
) : FileSystemSessionTransport(), S3ParseCallback {

    /**
     * Holds the most recent single-file transfer started by transferFile; each new file transfer
     * replaces the previous one.
     */
    private var currentTransfer: SftpFileTransfer? = null
    /**
     * Every coroutine the class launches is a child of this job, so cancelling it in disconnect
     * cancels pending listings, uploads and other tasks together.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * A one-thread executor wrapped as a dispatcher; S3 request tasks are switched onto it with
     * withContext, so their blocking calls run on that thread instead of spreading over the IO
     * pool.
     */
    internal val networkDispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Always starts with "/"; changePath rebuilds it with exactly one leading slash, and
     * listChildren and rename derive S3 key prefixes from it.
     */
    private var currentPath: String = "/"
    /**
     * Replaced wholesale by parseTree on each full listing and by connect; lookups elsewhere read
     * whichever tree is current at that moment.
     */
    internal var entryTree = S3ObjectTree()

    /**
     * Formats the date column of long names as an English month abbreviation, a two-digit day and
     * a four-digit year, always in UTC, so the shown date does not shift with the device time
     * zone.
     */
    private val dateFormat = SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Counts listPath calls since the last changePath, which resets it to 0.
     */
    private var listCount = 0
    /**
     * Selects between the plain and the retry listing tasks in fullRefreshList; null selects the
     * plain ones.
     */
    private var bucketRegion: String? = null

    override fun getLogger(): SessionLogger = SessionLogger()

    override fun getLocalRootFile(): DocumentFile? {
        return null
    }

    @Throws(Exception::class)
    override fun connect() {
        // Only clears the tree; no network call is made here, and isConnected reports true
        // regardless.
        resetState()
    }

    override fun isConnected(): Boolean = true

    override fun getCurrentPath(): String? = currentPath

    override fun getLocalCurrentFile(): DocumentFile? = null

    override fun requestHomePath(sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        sftpActionsListener.onGetHomePathRequestFinished("/")
    }

    override fun changeMode(
        path: String,
        mode: Int,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        /* Unsupported */
    }

    /**
     * Normalises the path and resolves a trailing "..", then updates currentPath, resets listCount
     * and reports the result; nothing is fetched from S3 here.
     */
    override fun changePath(
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        var normalizedPath = path
        // Strips every leading slash so that exactly one is added back below, e.g. "//docs"
        // becomes "docs" and then "/docs".
        while (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1)
        }

        normalizedPath = "/$normalizedPath"

        /* Handle Unix path resolution */
        if (normalizedPath.endsWith("..")) {
            // Splitting "/a/b/.." gives ["", "a", "b", ".."]. copyLimit = size - 2 drops the last
            // two segments, and the leading empty segment is skipped, which leaves "/a".
            val lastFolder = normalizedPath.split("/").toTypedArray()

            if (lastFolder.isNotEmpty()) {
                val copyLimit = lastFolder.size - 2

                normalizedPath = "/"

                if (copyLimit > 0) {
                    var i = 0
                    while (i < copyLimit) {
                        /* Skip empty entires */
                        if (!TextUtils.isEmpty(lastFolder[i])) {
                            normalizedPath += lastFolder[i]
                            // No slash is added after index size - 3, the last kept segment, so
                            // there is no trailing slash: "/a/b/c/.." yields "/a/b". Both "/a/.."
                            // and "/.." yield "/" because no non-empty segment falls below the
                            // limit.
                            if (i != lastFolder.size - 3) {
                                normalizedPath += "/"
                            }
                        }

                        i++
                    }
                }
            }
        }

        currentPath = normalizedPath
        listCount = 0
        sftpActionsListener.onGetPathRequestFinished(normalizedPath)
    }

    override fun getFileWriter(
        path: String,
        appendMode: Int,
        writeCallback: IWriteFileCallback
    ): IFileStreamController? = null

    override fun getFileReader(
        path: String,
        writeCallback: IReadFileCallback
    ): IFileStreamController? = null

    private fun accumulateRequestedSize(
        total: LongArray,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener,
        actionType: Int,
        isRecursive: Boolean,
        path: String,
        foundEntries: List<SftpFileModel>
    ) {
        // Adds this batch's sizes to the shared one-element total, so if the callback fires more
        // than once the reported value is a running sum.
        for (file in foundEntries) {
            total[0] += file.size
        }

        sftpActionsListener.onRequestSizeExecuted(actionType, isRecursive, path, total[0])
    }

    override fun getGetSizeFileModels(
        actionType: Int,
        isRecursive: Boolean,
        path: String,
        fileSystemEntries: List<SftpFileModel>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // A one-element array lets the lambda add to a total that outlives each callback
        // invocation.
        val total = longArrayOf(0)
        // The lambda is the CalculateSizeCallback handed to calculateSizes, which scans the
        // selected entries and their folders in the in-memory tree.
        calculateSizes(fileSystemEntries) { foundEntries ->
            accumulateRequestedSize(
                total,
                sftpActionsListener,
                actionType,
                isRecursive,
                path,
                foundEntries
            )
        }
    }

    override fun getS3Bucket(): Bucket = mBucket

    override fun getS3Client(): AmazonS3Client = mAmazonS3Client

    private fun resetEntryTree() {
        entryTree = S3ObjectTree()
    }

    override fun changeStorageClass(
        absPath: String,
        storageClass: StorageClass,
        callback: StorageClassListener
    ) {
        // Runs the storage-class change as a coroutine in the IO scope; the task reports through
        // the given listener.
        scope.launch(
            block = ChangeStorageClassTask(
                absPath,
                this@AwsS3FileSystemSessionTransport,
                callback,
                storageClass
            )
        )
    }

    /**
     * Reads one folder's children from the in-memory tree synchronously and reports them through
     * callback; no S3 request is made, so the results reflect the last full listing.
     */
    private fun listChildren(
        folderModel: SftpFileModel,
        callback: LsCallback
    ) {
        val resultList = ArrayList<SftpFileModel>()
        val root = entryTree.root

        var path = currentPath
        // Builds the key prefix from currentPath: "/docs" with folder "img" gives "docs/img/",
        // while at root "/" it gives "img/".
        path = if (path.startsWith("/")) {
            path.substring(1)
        } else {
            path
        }

        if (!TextUtils.isEmpty(path)) {
            path += "/"
        }

        path += "${folderModel.name}/"

        val findResult = root.find(path)
        findResult?.let {
            // Child names are prefixed with the folder name, e.g. "img/a.png", so they stay
            // relative to currentPath. The tree node's size is used here, unlike parseS3Finished,
            // which takes the size from the summary.
            for (child in it.children) {
                val file = SftpFileModel(
                    "${folderModel.name}/${child.name}",
                    buildLongName(child),
                    child.size,
                    child.isDirectory,
                    0
                )
                resultList.add(file)
            }
        }

        // Called even when the prefix is not in the tree; the list is then empty.
        callback.lsFinishedSuccess(resultList)
    }

    /**
     * Builds an ls-style line: storage class (or "-" for directories and nodes without a summary),
     * link count, two "-" fields, size and date. For example, a file with storage class
     * "STANDARD", no children and size 42 becomes "standard 1  -  -   42  " followed by its
     * formatted date.
     */
    private fun buildLongName(node: S3PathNode): String {
        val builder = StringBuilder()
        val summary = node.summary
        builder.append(
            if (summary != null && !node.isDirectory)
                summary.storageClass.replace(" ", "_").lowercase(Locale.ENGLISH)
            else
                '-'
        )

        var numberOfLinks = node.children.size
        // A file node has no children, so its count is forced to 1; a directory shows its child
        // count, which can be 0.
        numberOfLinks = if (numberOfLinks == 0 && !node.isDirectory) 1 else numberOfLinks

        builder
            .append(' ')
            .append(numberOfLinks)
            .append(' ').append(' ').append('-')
            .append(' ').append(' ').append('-')
            .append(' ').append(' ').append(' ')
            .append(node.size)

        // The object summary's timestamp takes precedence; otherwise the node's own date is used,
        // and "? ? ?" when neither exists.
        if (summary != null) {
            builder.append(' ').append(' ').append(dateFormat.format(summary.lastModified))
        } else {
            node.lastModified?.let { date ->
                builder.append(' ').append(' ').append(dateFormat.format(date))
            } ?: run {
                builder.append(' ').append(' ').append("? ? ?")
            }
        }
        return builder.toString()
    }

    private fun calculateSizes(
        selectedFiles: List<SftpFileModel>,
        listener: CalculateSizeCallback
    ) {
        // Filled by scanFolders and also handed to CalculateSizeScanCallback.
        val allFiles = ArrayList<SftpFileModel>()
        scanFolders(
            allFiles,
            selectedFiles,
            CalculateSizeScanCallback(listener, allFiles)
        )
    }

    /**
     * Puts every selected entry into allFiles and lists each selected directory once from the
     * tree. All listings share one ListFolderCallback, which is given the folder count.
     */
    internal fun scanFolders(
        allFiles: MutableList<SftpFileModel>,
        selectedFiles: List<SftpFileModel>,
        callback: ScanFolderCallback
    ) {
        val pendingFolders = ArrayList<SftpFileModel>()
        val processedFolders = ArrayList<SftpFileModel>()

        for (fileModel in selectedFiles) {
            if (fileModel.isDirectory) {
                allFiles.add(fileModel)
                pendingFolders.add(fileModel)
            } else {
                allFiles.add(fileModel)
            }
        }

        // When only files are selected there is nothing to list, so the callback finishes at once.
        if (pendingFolders.size == 0) {
            callback.scanFinished()
        } else {
            val loopsCount = pendingFolders.size
            val listFolderCallback = ListFolderCallback(
                processedFolders,
                loopsCount,
                this@AwsS3FileSystemSessionTransport,
                allFiles,
                callback
            )

            for (folder in pendingFolders) {
                // listChildren reports to the shared callback before returning, since it reads the
                // tree without any request.
                listChildren(folder, listFolderCallback)
            }
        }
    }

    /**
     * Files go through a new SftpFileTransfer. Directories are passed to transferDirectory on the
     * second manager's session, and nothing happens when that manager is null or the mode is
     * outside 0 to 8.
     */
    override fun transferFile(
        mode: Int,
        absoluteSourcePath: String,
        sourcePath: String,
        destinationPath: String,
        isRecursive: Boolean,
        isDir: Boolean,
        termiusSftpManager: SftpManager?,
        termiusSftpManagerToBucket: SftpManager?,
        sftpProgressMonitor: TransferProgressListener,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        if (isDir) {
            // Directories are handed over to the second manager's session
            when (mode) {
                // For these modes the source is joined to the other session's current path, e.g.
                // current path "/home" and source "pics" give "/home/pics".
                0, 1, 5, 6, 7, 8 -> {
                    if (termiusSftpManagerToBucket != null) {
                        val updatedSourcePath = String.format(
                            "%s/%s",
                            termiusSftpManagerToBucket.fileSystemSession.currentPath,
                            sourcePath
                        )
                        termiusSftpManagerToBucket.fileSystemSession.transferDirectory(
                            mode,
                            isRecursive,
                            updatedSourcePath,
                            sftpActionsListener
                        )
                    }
                }

                // These modes pass destinationPath on unchanged.
                2, 3, 4 -> {
                    if (termiusSftpManagerToBucket != null) {
                        termiusSftpManagerToBucket.fileSystemSession.transferDirectory(
                            mode,
                            isRecursive,
                            destinationPath,
                            sftpActionsListener
                        )
                    }
                }

                else -> {}
            }
        } else {
            // The new transfer replaces any earlier one in currentTransfer before it starts.
            currentTransfer = SftpFileTransfer(
                mode,
                absoluteSourcePath,
                sourcePath,
                destinationPath,
                isRecursive,
                termiusSftpManager,
                termiusSftpManagerToBucket,
                sftpProgressMonitor,
                sftpActionsListener
            )
            currentTransfer?.startTransfer()
        }
    }

    /**
     * Fetches the whole bucket listing in a background coroutine and hands it to parseTree. Any
     * exception while listing or parsing is reported as onError(-1) instead of escaping the
     * coroutine.
     */
    private fun fullRefreshList(
        callback: S3ParseCallback,
        sortType: ViewMode,
        fileSystemEntries: List<SftpFileModel>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {

        // The region field only selects which task pair is used; both branches page through the
        // listing the same way.
        if (bucketRegion == null) {
            scope.launch {
                try {
                    // Holds the latest page; the next-batch task is given this reference so it
                    // continues from that page.
                    val listingResults = AtomicReference<ObjectListing?>()
                    listingResults.set(
                        withContext(
                            networkDispatcher,
                            FullRefreshListObjectsTask(this@AwsS3FileSystemSessionTransport)
                        )
                    )
                    // Copies the first page's summaries into a list that later pages are appended
                    // to.
                    val listItems: MutableList<S3ObjectSummary> =
                        ArrayList(listingResults.get()!!.objectSummaries)
                    // Page through the listing until it is no longer truncated
                    while (listingResults.get()!!.isTruncated) {
                        listingResults.set(
                            withContext(
                                networkDispatcher,
                                FullRefreshListNextBatchTask(this@AwsS3FileSystemSessionTransport, listingResults)
                            )
                        )
                        listItems.addAll(listingResults.get()!!.objectSummaries)
                    }
                    // Runs after the last page, back on the scope's IO thread rather than the
                    // network dispatcher.
                    parseTree(
                        listItems, callback, sortType,
                        fileSystemEntries, path, sftpActionsListener
                    )
                } catch (e: Exception) {
                    sftpActionsListener.onError(-1)
                }
            }
        } else {
            scope.launch {
                try {
                    val listingResults = AtomicReference<ObjectListing?>()
                    listingResults.set(
                        withContext(
                            networkDispatcher,
                            FullRefreshListObjectsRetryTask(this@AwsS3FileSystemSessionTransport)
                        )
                    )
                    val listItems: MutableList<S3ObjectSummary> =
                        ArrayList(listingResults.get()!!.objectSummaries)
                    // Page through the listing until it is no longer truncated
                    while (listingResults.get()!!.isTruncated) {
                        listingResults.set(
                            withContext(
                                networkDispatcher,
                                FullRefreshListNextBatchRetryTask(this@AwsS3FileSystemSessionTransport, listingResults)
                            )
                        )
                        listItems.addAll(listingResults.get()!!.objectSummaries)
                    }
                    parseTree(
                        listItems, callback, sortType,
                        fileSystemEntries, path, sftpActionsListener
                    )
                } catch (e: Exception) {
                    sftpActionsListener.onError(-1)
                }
            }
        }
    }

    /**
     * Rebuilds the tree from scratch so that keys deleted from the bucket disappear, then notifies
     * callback; fullRefreshList is only called from listPath, which passes this transport as the
     * callback.
     */
    internal fun parseTree(
        s3ObjectSummaries: List<S3ObjectSummary>,
        callback: S3ParseCallback,
        localPanelMenuStateType: ViewMode,
        localFileSystemEntries: List<SftpFileModel>,
        pathSrc: String,
        actionListener: OnLibTermiusSftpSessionActionListener
    ) {
        entryTree = S3ObjectTree()

        for (summary in s3ObjectSummaries) {
            // An object whose key is exactly "/" is not added to the tree.
            if (!TextUtils.equals("/", summary.key)) {
                entryTree.addItem(summary.key, summary)
            }
        }

        callback.parseS3Finished(
            localPanelMenuStateType,
            localFileSystemEntries,
            pathSrc,
            actionListener
        )
    }

    /**
     * Normalises the path to a key prefix with a trailing slash and no leading one, e.g. "/a/b"
     * becomes "a/b/", then runs the upload task on the network dispatcher.
     */
    override fun transferDirectory(
        mode: Int,
        isRecursive: Boolean,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        var normalizedPath = path
        normalizedPath = if (!normalizedPath.endsWith("/")) {
            "$normalizedPath/"
        } else {
            normalizedPath
        }

        while (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1)
        }

        val arg = normalizedPath

        scope.launch {
            try {
                withContext(
                    networkDispatcher,
                    UploadDirectoryCoroutine(this@AwsS3FileSystemSessionTransport, arg)
                )
                // Reported only after the upload task returns without throwing.
                sftpActionsListener.onFileTransferred(mode, isRecursive)
            } catch (e: RuntimeException) {
                // Only a RuntimeException is mapped to onError(0); other exceptions are not caught
                // here.
                sftpActionsListener.onError(0)
            }
        }
    }

    override fun cancelTransferring() {

    }

    override fun dispose() {

    }

    @Throws(Exception::class)
    override fun disconnect() {
        // Cancelling the job first stops running and pending coroutines before the client they use
        // is shut down.
        job.cancel()
        mAmazonS3Client.shutdown()
    }

    /**
     * Counts the call and strips one leading slash, then starts a full refresh; the listener is
     * answered later, from parseS3Finished.
     */
    override fun listPath(
        sortType: ViewMode,
        fileSystemEntries: List<SftpFileModel>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        listCount++
        var normalizedPath = path
        normalizedPath = if (normalizedPath.startsWith("/")) {
            normalizedPath.substring(1)
        } else {
            normalizedPath
        }

        try {
            // After the increment listCount is at least 1, so this condition holds on every call
            // and each listPath fetches the whole bucket again.
            if (entryTree.isEmpty2() || listCount >= 1) {
                fullRefreshList(
                    this,
                    sortType,
                    fileSystemEntries,
                    normalizedPath,
                    sftpActionsListener
                )
            }
        } catch (e: AmazonS3Exception) {
            // Covers only an AmazonS3Exception thrown while starting the refresh; failures inside
            // the launched coroutine are reported by fullRefreshList.
            sftpActionsListener.onError(-1)
        }
    }

    override fun prepareListForDeleteAndGet(
        actionId: Int,
        persistTimestamps: Boolean,
        recursive: Boolean,
        absPath: String,
        initialFileSystemEntries: List<SftpFileModel>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        val allFiles: MutableList<SftpFileModel> = ArrayList()
        // Expands the chosen entries through scanFolders and lets FilesListPreparedScanCallback
        // report the collected list together with the action's parameters.
        scanFolders(allFiles, initialFileSystemEntries, FilesListPreparedScanCallback(
            sftpActionsListener,
            actionId,
            persistTimestamps,
            recursive,
            absPath,
            allFiles)
        )
    }

    override fun makeDirectory(
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        var normalizedPath = path

        while (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1)
        }

        // The key given to the put task always ends in "/" and has no leading slash, so "/photos"
        // becomes "photos/".
        normalizedPath = if (!normalizedPath.endsWith("/")) "$normalizedPath/" else normalizedPath

        val arg = normalizedPath

        scope.launch {
            try {
                val putObjectResult: PutObjectResult? = withContext(
                    networkDispatcher,
                    MakeDirectoryPutObjectTask(this@AwsS3FileSystemSessionTransport, arg)
                )
                // Reports an empty message when a result comes back, a fixed error text when it is
                // null, and the exception's message on failure.
                if (putObjectResult != null) {
                    sftpActionsListener.onMkDirRequestFinished("")
                } else {
                    sftpActionsListener.onMkDirRequestFinished("Error during directory creation")
                }
            } catch (e: Exception) {
                sftpActionsListener.onMkDirRequestFinished(e.message)
            }
        }
    }

    /**
     * Called by parseTree once the tree is rebuilt; it converts the children of the requested
     * prefix into entries appended to fileSystemEntries, sorts them and reports them.
     */
    override fun parseS3Finished(
        sortType: ViewMode,
        fileSystemEntries: MutableList<SftpFileModel>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        var normalizedPath = path

        while (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1)
        }

        // Root is looked up with an empty prefix; any other path gets a trailing slash, e.g.
        // "docs" becomes "docs/".
        if (!TextUtils.isEmpty(normalizedPath)) {
            normalizedPath += "/"
        }

        val findResult = entryTree.root.find(normalizedPath)

        findResult?.let {
            it.children.forEach { node ->
                val builder = StringBuilder()
                val summary = node.summary

                builder.append(
                    if (summary != null && !node.isDirectory)
                        summary.storageClass
                            .replace(" ", "_")
                            .lowercase(Locale.ENGLISH)
                    else
                        '-'
                )

                var numberOfLinks = node.children.size
                numberOfLinks = if (numberOfLinks == 0 && !node.isDirectory) 1 else numberOfLinks

                builder
                    .append(' ')
                    .append(numberOfLinks)
                    .append(' ').append(' ').append('-')
                    .append(' ').append(' ').append('-')
                    .append(' ').append(' ').append(' ')
                    .append(node.size)

                if (summary != null) {
                    builder.append(' ').append(' ').append(
                        dateFormat.format(summary.lastModified)
                    )
                } else {
                    node.lastModified?.let { date ->
                        builder.append(' ').append(' ').append(
                            dateFormat.format(date)
                        )
                    } ?: run {
                        builder.append(' ').append(' ').append("? ? ?")
                    }
                }

                // Names here are bare child names, and the size comes from the summary, so a
                // directory without one shows 0.
                val fileModel = SftpFileModel(
                    node.name,
                    builder.toString(),
                    node.summary?.size ?: 0L,
                    node.isDirectory,
                    0
                )
                // Entries are appended, so anything already in the list passed in stays.
                fileSystemEntries.add(fileModel)
            }
        }

        // Sorting is done against currentPath, not against the path that was listed.
        SftpFileUtils.sortFileList(
            fileSystemEntries,
            currentPath,
            sortType
        )

        sftpActionsListener.onLsRequestFinished(fileSystemEntries, "")
    }

    override fun remove(
        path: String,
        isRecursive: Boolean,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // The task runs in the scope and reports to the listener; the path is passed through
        // unchanged.
        scope.launch(
            block = RemoveTask(path, isRecursive, this@AwsS3FileSystemSessionTransport, sftpActionsListener)
        )
    }

    override fun rename(
        path: String,
        newPath: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Both old and new names are joined to currentPath, so at root "/" with "a.txt" the old
        // path is "//a.txt".
        val oldPaths = arrayOf(arrayOf("$currentPath/$path")[0])
        val newPaths = arrayOf("$currentPath/$newPath")

        scope.launch(
            block = RenameCoroutine(
                oldPaths,
                newPaths,
                this@AwsS3FileSystemSessionTransport,
                sftpActionsListener
            )
        )
    }

    /**
     * Answers from the in-memory tree only, without a request, so an object not loaded by the last
     * listing, or a node without a summary, leads to onStorageClassChangeFailed.
     */
    override fun fetchStorageClass(
        absolutePathSrc: String,
        callback: StorageClassListener
    ) {
        var absolutePath = absolutePathSrc
        var result: String? = null

        while (absolutePath.startsWith("/")) {
            absolutePath = absolutePath.substring(1)
        }

        val node = entryTree.root.find(absolutePath)
        node?.summary?.storageClass?.let { storageClass ->
            callback.onStorageClassChanged(StorageClass.fromValue(storageClass))
            // Marks that a class was found, so the failure callback below is skipped.
            result = storageClass
        }

        if (result == null) {
            callback.onStorageClassChangeFailed()
        }
    }

    /**
     * Only replaces the tree; currentPath and listCount keep their values.
     */
    private fun resetState() {
        resetEntryTree()
    }

    companion object
}
