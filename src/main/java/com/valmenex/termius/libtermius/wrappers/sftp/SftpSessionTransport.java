/*
 * Adapts an SSH client's callback-based SFTP operations to the file-system session transport: each
 * public operation sends one request (or a batch) to the client and turns its success, or its
 * integer error code, into a call on the supplied action listener, where an empty message string
 * means success. The client's SSH state listener records the connection state in sshState, and the
 * SFTP ready event reports a connection only once that state is CONNECTED. mChannelPath holds the
 * server-resolved path from the home-path and change-path requests and serves as the current path.
 * Recursive listings for delete and get are gathered level by level through scanEntries and
 * lsDirectory, and a single file transfer is handed to an SftpFileTransfer that is kept so it can
 * be cancelled. The S3 and local-document accessors return null, and the storage-class methods do
 * nothing.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.text.TextUtils;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.terminal.transport.ssh.listeners.ClientStateListener;
import com.valmenex.termius.libtermius.sftp.DirEntry;
import com.valmenex.termius.libtermius.sftp.FileAttributes;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IGeneralCallback;
import com.valmenex.termius.libtermius.sftp.IListDirCallback;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IReadLinkCallback;
import com.valmenex.termius.libtermius.sftp.IStatCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.wrappers.LibTermiusSshClient;
import com.valmenex.termius.libtermius.wrappers.options.SftpOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback;
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback;
import com.server.auditor.ssh.client.transfer.SftpManager2;
import com.server.auditor.ssh.client.transfer.TransferProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.terminal.session3.SessionLogger;
import app.sftp.model.SftpFileModel;
import app.sftp.model.SftpFileUtils;
import app.terminal.type.ViewMode;
import androidx.documentfile.provider.DocumentFile;
import logging.core.AppLogger;

public class SftpSessionTransport extends FileSystemSessionTransport {

    /**
     * The one client created in the constructor; every request, the file streams and the logger go
     * through it.
     */
    private LibTermiusSshClient mSftpClient;
    /**
     * Starts empty. setChannelPath stores a value as given, while requestHomePath and changePath
     * store the path the server resolved, not the one requested.
     */
    private String mChannelPath = "";
    /**
     * Written only by the client state listener below; the SFTP ready callback reads it to decide
     * whether to report the connection.
     */
    private SshState sshState = SshState.DISCONNECTED;
    /**
     * Holds only the most recent single-file transfer: each non-directory transferFile call
     * replaces it, and cancelTransferring stops whichever one it holds.
     */
    private SftpFileTransfer mSftpFileTransfer;

    private enum SshState {
        CONNECTED,
        DISCONNECTED,
        FAILED
    }

    public void setChannelPath(String channelPath) {
        mChannelPath = channelPath;
    }

    /**
     * Both listeners are registered here, so they are already in place when connect() runs and
     * cannot miss its state events.
     */
    public SftpSessionTransport(SshOptions sshOptions) {
        mSftpClient = new LibTermiusSshClient(sshOptions);
        mSftpClient.initSftpOptions();
        mSftpClient.setOnSftpStateChanged(mOnSftpStateChanged);
        mSftpClient.setOnClientStateChangedListener(mOnClientStateChanged);
    }

    private OnSftpStateChanged mOnSftpStateChanged = new OnSftpStateChanged() {
        @Override
        public void onReady() {
            // SFTP readiness is reported only after the SSH layer has signalled onConnected; a
            // ready event that arrives while the state is DISCONNECTED or FAILED is dropped
            // without notice.
            if (sshState == SshState.CONNECTED) {
                notifyOnConnected();
            }
        }

        @Override
        public void onFailed() {
            // Reports the failure but leaves sshState as it is, so the SSH side may still be
            // marked CONNECTED.
            notifyOnFail(new Exception("Sftp connection was failed"));
        }
    };

    private ClientStateListener mOnClientStateChanged = new ClientStateListener() {
        @Override
        public void onConnected() {
            sshState = SshState.CONNECTED;
        }

        @Override
        public void onDisconnected() {
            // Resetting the state here means a later SFTP onReady will not report a connection
            // until onConnected has fired again.
            sshState = SshState.DISCONNECTED;
            notifyOnDisconnected();
        }

        @Override
        public void onFailed(Exception exception) {
            sshState = SshState.FAILED;
            notifyOnFail(exception);
        }
    };

    @Override
    public void connect() {
        mSftpClient.connect();
    }

    @Override
    public void disconnect() throws Exception {
        mSftpClient.close();
    }

    @Override
    public void dispose() {
        mSftpClient.dispose();
    }

    @Override
    public boolean isConnected() {
        return mSftpClient.isConnected();
    }

    @Override
    public String getCurrentPath() {
        return mChannelPath;
    }

    @Override
    public Bucket getS3Bucket() {
        return null;
    }

    @Override
    public DocumentFile getLocalCurrentFile() {
        return null;
    }

    @Override
    public void requestHomePath(final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        // An empty path asks the server to resolve its default directory; the answer becomes
        // mChannelPath before the listener sees it.
        mSftpClient.requestRealPath("", new IReadLinkCallback() {
            @Override
            public void onSuccess(String path) {
                mChannelPath = path;
                sftpActionsListener.onGetHomePathRequestFinished(path);
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.log("------ error requestSftpHomePath: %s", SftpOptions.Companion.getErrorByCode(errorCode));
                sftpActionsListener.onError(errorCode);
            }

        });
    }

    @Override
    public void changePath(String path, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        AppLogger.log("---> changePath();");
        // The requested path is escaped by updatePath first; mChannelPath is replaced only on
        // success, so after an error it keeps the previous directory.
        mSftpClient.requestRealPath(updatePath(path), new IReadLinkCallback() {
            @Override
            public void onSuccess(String path) {
                mChannelPath = path;
                sftpActionsListener.onGetPathRequestFinished(path);
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.log("------ error changePath: %s", SftpOptions.Companion.getErrorByCode(errorCode));
                sftpActionsListener.onError(errorCode);
            }
        });
    }

    @Override
    public void rename(String oldPath, String newPath, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        AppLogger.log("---> rename();");
        // Identical paths skip the server round trip and are reported straight away as a success
        // with an empty message.
        if (!newPath.equals(oldPath)) {
            mSftpClient.rename(oldPath, newPath, new IGeneralCallback() {
                @Override
                public void onSuccess() {
                    sftpActionsListener.onRenameRequestFinished("");
                }

                @Override
                public void onError(int errorCode) {
                    sftpActionsListener.onRenameRequestFinished("Rename error: " + SftpOptions.Companion.getErrorByCode(errorCode));
                }
            });
        } else {
            sftpActionsListener.onRenameRequestFinished("");
        }
    }

    /**
     * Walks a tree breadth first: every entry of the current level is appended to resultList, each
     * directory on that level is listed at the same time, and once all of those listings have
     * answered, the children they returned become the next level. The recursion ends, and
     * scanFolderCallback fires, when a level holds no directories.
     */
    private void scanEntries(final String absPath, final List<SftpFileModel> resultList, final List<SftpFileModel> entries, final ScanFolderCallback scanFolderCallback) {
        final List<SftpFileModel> foldersForScan = new ArrayList<>();
        final List<SftpFileModel> entriesForNextStep = new ArrayList<>();

        for (SftpFileModel entry : entries) {
            if (entry.isDirectory()) {
                resultList.add(entry);
                foldersForScan.add(entry);
            } else {
                resultList.add(entry);
            }
        }

        // The count is fixed before any listing starts, and the counter below must reach it before
        // the next level begins; failed listings count too, so one unreadable folder cannot stall
        // the scan.
        final int countOfFolders = foldersForScan.size();
        if (countOfFolders != 0) {
            LsCallback lsCallback = new LsCallback() {
                // Shared by every listing on this level; each level creates a fresh callback, so
                // counters never carry over between levels.
                int callbacksCounter = 0;

                @Override
                public void lsFinishedSuccess(List<SftpFileModel> list) {
                    entriesForNextStep.addAll(list);
                    callbacksCounter++;

                    if (callbacksCounter == countOfFolders) {
                        // Example: two folders on this level, one listing succeeding and one
                        // failing; the second answer brings the counter to 2, and only the
                        // successful listing's children go on to the next level.
                        scanEntries(absPath, resultList, entriesForNextStep, scanFolderCallback);
                    }
                }

                @Override
                public void lsFinishedError() {
                    callbacksCounter++;

                    if (callbacksCounter == countOfFolders) {
                        scanEntries(absPath, resultList, entriesForNextStep, scanFolderCallback);
                    }
                }
            };

            for (SftpFileModel entry : foldersForScan) {
                lsDirectory(absPath, entry, lsCallback);
            }
        } else {
            // Base case: nothing left to list, so the collected resultList is complete.
            scanFolderCallback.scanFinished();
        }
    }

    private void lsDirectory(final String absPath, final SftpFileModel entry, final LsCallback lsCallback) {
        final List<SftpFileModel> foundEntriesByLs = new ArrayList<>();
        // Entry names carry their path relative to absPath, so for absPath "/home" and the entry
        // "a/b" the request lists "/home/a/b". Unlike listPath, this path is not escaped.
        mSftpClient.listPath(absPath + "/" + entry.getName(), new IListDirCallback() {
            @Override
            public void onSuccess(DirEntry[] dirEntries) {
                List<DirEntry> result = Arrays.asList(dirEntries);
                for (DirEntry entryFromLs : result) {
                    // The dot entries are dropped; otherwise the folder itself and its parent
                    // would be rescanned as children.
                    if (!".".equals(entryFromLs.getName()) && !"..".equals(entryFromLs.getName())) {
                        SftpFileModel sftpFileModel = SftpFileModel.fromDirEntry(entryFromLs);
                        // Prefixes the parent's relative name: the child "c" of "a/b" is stored as
                        // "a/b/c", which keeps deeper levels addressable from absPath.
                        sftpFileModel.setName(entry.getName() + File.separator + entryFromLs.getName());
                        foundEntriesByLs.add(sftpFileModel);
                    }
                }

                lsCallback.lsFinishedSuccess(foundEntriesByLs);
            }

            @Override
            public void onError(int errorCode) {
                lsCallback.lsFinishedError();
            }

        });
    }

    @Override
    public void prepareListForDeleteAndGet(final int direction,
                                           final boolean isFileTransferBetweenRemoteHosts,
                                           final boolean isLastFileEntry,
                                           final String path,
                                           List<SftpFileModel> fileSystemEntries,
                                           final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        final List<SftpFileModel> entries = new ArrayList<>();
        // entries starts empty and is filled by scanEntries with the given entries plus everything
        // beneath them; the listener receives it only after the whole tree has been scanned.
        scanEntries(path, entries, fileSystemEntries, new ScanFolderCallback() {
            @Override
            public void scanFinished() {
                sftpActionsListener.onFilesListPrepared(direction, isFileTransferBetweenRemoteHosts, isLastFileEntry, path, entries);
            }
        });
    }

    @Override
    public void listPath(ViewMode sortType, final List<SftpFileModel> fileSystemEntries, final String path,
                         final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        AppLogger.log("---> listPath(%s);", path);
        IListDirCallback listCallback = new IListDirCallback() {
            @Override
            public void onSuccess(DirEntry[] dirEntries) {
                AppLogger.log("---> listPath() SUCCESS!");
                List<DirEntry> result = Arrays.asList(dirEntries);
                // Converted entries are appended to the caller's list, which is not cleared here;
                // the list is then sorted in place and handed back.
                if (result.size() != 0) {
                    SftpFileModel.fromDirEntries(result, fileSystemEntries);
                }
                AppLogger.log("---> listPath() pre prepare");
                SftpFileUtils.sortFileList(fileSystemEntries, path, sortType);
                AppLogger.log("---> listPath() pre lsFinishedRequest");
                sftpActionsListener.onLsRequestFinished(fileSystemEntries, "");
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.log("--- ls error: %s path: %s", errorCode, path);
                // On failure the caller's list is returned untouched, and the message carries the
                // raw error code rather than its text.
                sftpActionsListener.onLsRequestFinished(fileSystemEntries, "LS error: " + errorCode);
            }
        };

        mSftpClient.listPath(updatePath(path), listCallback);
    }

    @Override
    public void remove(final String path, boolean isDir, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        AppLogger.log("--- remove path: (%s) isDir: %s", path, isDir);
        // The callback type picks which listener method reports the result; the directory variant
        // also passes a click handler that does nothing.
        IGeneralCallback callback = isDir ? new IGeneralCallback() {

            @Override
            public void onSuccess() {
                AppLogger.log("------ Directory was removed success");
                sftpActionsListener.onRmDirRequestFinished("", "", view -> {
                });
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.log("------ Error during directory removing: %s", SftpOptions.Companion.getErrorByCode(errorCode));
                sftpActionsListener.onRmDirRequestFinished("Error: " + SftpOptions.Companion.getErrorByCode(errorCode), path, view -> {

                });
            }
        } : new IGeneralCallback() {

            @Override
            public void onSuccess() {
                AppLogger.log("------ File was removed success");
                sftpActionsListener.onRmRequestFinished("", "");
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.log("------ Error during file removing: %s", SftpOptions.Companion.getErrorByCode(errorCode));
                sftpActionsListener.onRmRequestFinished("Error: " + SftpOptions.Companion.getErrorByCode(errorCode), path);
            }
        };

        mSftpClient.removeFileOrDirectory(isDir, path, callback);
    }

    @Override
    public void getGetSizeFileModels(final int direction,
                                     final boolean isFileTransferBetweenRemoteHosts,
                                     final String path,
                                     final List<SftpFileModel> fileSystemEntries,
                                     final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        AppLogger.log("---> getGetSizeModels() path: %s fileSystemEntriesCount: %s", path, fileSystemEntries.size());
        // A one-element array lets the anonymous callbacks add to a running total that a captured
        // local could not change.
        final long[] totalSize = {0};
        for (final SftpFileModel fileSystemEntry : fileSystemEntries) {
            final String pathToFile = String.format("%s/%s", path, fileSystemEntry.getName());
            mSftpClient.requestStat(pathToFile, new IStatCallback() {
                @Override
                public void onSuccess(FileAttributes attributes) {
                    AppLogger.log("--- Entry: %s size: %s bytes", pathToFile, attributes.getSize());
                    totalSize[0] += attributes.getSize();
                    // The total is reported when the stat for the entry that sits last in the list
                    // answers, whether it succeeds or fails; a failed stat adds nothing to the
                    // total.
                    if (fileSystemEntries.indexOf(fileSystemEntry) == fileSystemEntries.size() - 1) {
                        sftpActionsListener.onRequestSizeExecuted(direction, isFileTransferBetweenRemoteHosts, path, totalSize[0]);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    AppLogger.log("--- Entry: %s stat failed: %s", pathToFile, SftpOptions.Companion.getErrorByCode(errorCode));
                    if (fileSystemEntries.indexOf(fileSystemEntry) == fileSystemEntries.size() - 1) {
                        sftpActionsListener.onRequestSizeExecuted(direction, isFileTransferBetweenRemoteHosts, path, totalSize[0]);
                    }
                }
            });
        }
    }

    @Override
    public void transferFile(final int direction,
                             final String sourcePath,
                             final String fileName,
                             final String destPath,
                             final boolean isFileTransferBetweenRemoteHosts,
                             final boolean isDirectory,
                             final SftpManager sourceManager,
                             final SftpManager destManager,
                             final TransferProgressListener progressListener,
                             final OnLibTermiusSftpSessionActionListener listener) {
        // A file is copied by a new SftpFileTransfer; a directory is not copied here, it is only
        // created on the destination session by that session's transferDirectory.
        if (!isDirectory) {
            mSftpFileTransfer = new SftpFileTransfer(direction,
                    sourcePath,
                    fileName,
                    destPath,
                    isFileTransferBetweenRemoteHosts,
                    sourceManager,
                    destManager,
                    progressListener,
                    listener);
            mSftpFileTransfer.startTransfer();
        } else {
            // Directions 0, 1, 5, 7 and 8 create the folder under the destination session's
            // current path plus fileName, for example "/srv" and "logs" give "/srv/logs"; 2 and 4
            // use destPath as given; any other value does nothing and no listener is called.
            switch (direction) {

                case 0:
                case 1:
                case 5:
                case 7:
                case 8: {
                    String path = String.format("%s/%s", destManager.getFileSystemSession().getCurrentPath(), fileName);
                    destManager.getFileSystemSession().transferDirectory(direction, isFileTransferBetweenRemoteHosts, path, listener);
                    break;
                }
                case 2:
                case 4:
                    destManager.getFileSystemSession().transferDirectory(direction, isFileTransferBetweenRemoteHosts, destPath, listener);
                    break;
            }
        }
    }

    @Override
    public void transferDirectory(final int direction, final boolean isLastFileEntry, final String path, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        // Success counts as one transferred entry, but failure is reported through the mkdir
        // result rather than onFileTransferred.
        mSftpClient.makeSftpDirectory(path, new IGeneralCallback() {
            @Override
            public void onSuccess() {
                AppLogger.log("------ directory %s was created", path);
                sftpActionsListener.onFileTransferred(direction, isLastFileEntry);
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.log("------ error during directory creation: %s", SftpOptions.Companion.getErrorByCode(errorCode));
                sftpActionsListener.onMkDirRequestFinished("Error: " + SftpOptions.Companion.getErrorByCode(errorCode));
            }
        });
    }

    @Override
    public void makeDirectory(final String path, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        mSftpClient.makeSftpDirectory(path, new IGeneralCallback() {

            @Override
            public void onSuccess() {
                AppLogger.log("------ directory %s was created", path);
                sftpActionsListener.onMkDirRequestFinished("");
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.log("------ error during directory creation: %s", SftpOptions.Companion.getErrorByCode(errorCode));
                sftpActionsListener.onMkDirRequestFinished("Error: " + SftpOptions.Companion.getErrorByCode(errorCode));
            }
        });
    }

    @Override
    public void changeMode(String path, int mode, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        AppLogger.log("--- changeMode path: %s mode: %s", path, mode);
        mSftpClient.changeMode(path, mode, new IGeneralCallback() {
            @Override
            public void onSuccess() {
                sftpActionsListener.onChangeModeRequestFinished("");
            }

            @Override
            public void onError(int errorCode) {
                sftpActionsListener.onChangeModeRequestFinished("Change mode error: " + SftpOptions.Companion.getErrorByCode(errorCode));
            }
        });
    }

    /**
     * Escapes the characters backslash, question mark and asterisk with a preceding backslash, so
     * "a?b" becomes "a\?b" and "a\b" becomes "a\\b". Backslashes are escaped first so that the
     * backslashes added for ? and * are not doubled again. Null or empty input is returned
     * unchanged.
     */
    private String updatePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return path.replaceAll("\\\\", "\\\\\\\\")
                                     .replaceAll("\\?", "\\\\?")
                                     .replaceAll("\\*", "\\\\*");
        } else {
            return path;
        }
    }

    @Override
    public void cancelTransferring() {
        AppLogger.log("--- CancelTransferring: %s", mSftpFileTransfer);
        // Only the latest file transfer can be stopped; directory transfers never set this field.
        if (mSftpFileTransfer != null) {
            mSftpFileTransfer.stopTransfer();
        }
    }

    @Override
    public DocumentFile getLocalRootFile() {
        return null;
    }

    @Override
    public void changeStorageClass(final String fileName, final StorageClass storageClass, final SftpManager2.StorageClassListener storageClassListener) {}

    @Override
    public void fetchStorageClass(final String fileName, final SftpManager2.StorageClassListener storageClassListener) {}

    @Override
    public SessionLogger getLogger() {
        return mSftpClient.getLogger();
    }

    @Override
    public IFileStreamController getFileReader(String path, IReadFileCallback callback) {
        // Returns null instead of a controller when there is no client, so callers must check the
        // result before using it.
        return mSftpClient != null ? mSftpClient.getSftpFileReader(path, callback) : null;
    }

    @Override
    public IFileStreamController getFileWriter(String path, int mode, IWriteFileCallback callback) {
        return mSftpClient != null ? mSftpClient.getSftpFileWriter(path, mode, callback) : null;
    }

    @Override
    public AmazonS3Client getS3Client() {
        return null;
    }
}
