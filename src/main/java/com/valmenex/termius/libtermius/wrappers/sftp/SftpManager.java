/*
 * Wraps a FileSystemSession so that browsing, editing and transfer requests are forwarded to it,
 * with the registered action listener as the callback target for each one. Navigation keeps a list
 * of visited paths and an index into it, which back and forward moves walk. A transfer runs in
 * stages: a start method stores the destination path, the source and destination managers, the
 * entry list and the progress listener, then asks the session for sizes. After that,
 * preparePutList and transferEntries use the stored state, and each call to
 * transferNextFileFromList sends one entry until the list is empty.
 * setLibTermiusSftpActionListener should be called before any forwarding method, because every one
 * passes that listener on.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.transfer.SftpCalcSizeListener;
import com.server.auditor.ssh.client.transfer.SftpManager2;
import com.server.auditor.ssh.client.transfer.TransferProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.sftp.model.SftpFileModel;
import app.terminal.type.ViewMode;
import app.terminal.core.session.TerminalSession;
import logging.core.AppLogger;

/**
 * Class provides set of methods for interaction with {@link com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession}.
 */

public class SftpManager extends SftpManager2 {
    /**
     * Integer transfer-direction codes handed unchanged to the session; REMOVE marks a
     * delete-preparation pass rather than a copy.
     */
    public static final int FROM_LOCAL_TO_LOCAL = 3;
    public static final int FROM_LOCAL_TO_REMOTE = 0;
    public static final int FROM_LOCAL_TO_S3 = 7;
    public static final int FROM_REMOTE_TO_LOCAL = 2;
    public static final int FROM_REMOTE_TO_REMOTE = 1;
    public static final int FROM_REMOTE_TO_S3 = 8;
    public static final int FROM_S3_TO_LOCAL = 4;
    public static final int FROM_S3_TO_REMOTE = 5;
    public static final int FROM_S3_TO_S3 = 6;
    public static final int REMOVE = 9;

    public FileSystemSession mFileSystemSession;
    private long mId;
    protected OnLibTermiusSftpSessionActionListener mOnLibTermiusSftpSessionActionListener;
    private TerminalSession mTerminalSession;
    private String mDestinationPath = "";
    private String mAbsSourcePath = "";
    /**
     * Stays true until the first entry of a transfer starts, so that transferNextFileFromList does
     * not report a finish before anything has been sent.
     */
    private boolean mIsFirstFileTransferring = true;
    private TransferProgressListener mSftpProgressMonitor;
    /**
     * Source and destination managers are stored per transfer by the start methods and passed on
     * with every transferFile call.
     */
    private SftpManager mSourceSftpManager;
    private SftpManager mDestinationSftpManager;
    /**
     * Holds the caller's list object itself, so transferEntries and transferNextFileFromList
     * change the caller's list as entries are consumed.
     */
    private List<SftpFileModel> mListFileSystemEntry;
    protected Connection mConnection;

    public SftpManager(FileSystemSession session, long id, Connection connection) {
        // The session is the one required collaborator; a null session fails here with a
        // NullPointerException and is never accepted.
        mFileSystemSession = Objects.requireNonNull(session, "Sftp Session cannot be null");
        mId = id;
        mConnection = connection;

    }

    public SftpManager(FileSystemSession session, long id, Connection connection, TerminalSession terminalSession) {
        this(session, id, connection);
        this.mTerminalSession = terminalSession;
    }

    /**
     * Cancels process of transferring.
     */
    public void cancelTransferring() {
        AppLogger.log("--- Cancel of transferring");
        mFileSystemSession.cancelTransferring();

    }

    /**
     * Drops any forward entries past the current index before recording the new path, like a
     * browser history. Example: paths [a,b,c] with index 0 and a call with "d": entries b and c
     * are removed, the index becomes 1, and "d" is appended to give [a,d].
     */
    public void addHistory(String msgPath) {
        if (mIdxHistory != mHistoryPaths.size() - 1) {
            // The size is captured before the loop, so exactly size-1-index entries are removed,
            // each taken from the end.
            final int lastIdx = mHistoryPaths.size();
            for (int i = mIdxHistory + 1; i < lastIdx; i++) {
                mHistoryPaths.remove(mHistoryPaths.size() - 1);
            }
        }
        mIdxHistory++;
        // A path equal to the last entry is not stored a second time, but the index has already
        // advanced; cdBackward clamps an index that runs past the end.
        if (mHistoryPaths.size() == 0 || !mHistoryPaths.get(mHistoryPaths.size() - 1).equals(msgPath)) {
            mHistoryPaths.add(msgPath);
        }
    }

    @Override
    public void calculateSizeChosen(String absSourcePath, List<SftpFileModel> listFileSystemEntry, SftpCalcSizeListener onSftpCalcSizeListener) {
        // Sums the sizes already held in the models without asking the session, and reports the
        // sum at once; an empty list reports 0.
        mOnSftpCalcSizeListener = onSftpCalcSizeListener;
        long totalFileSize = 0;
        for (SftpFileModel fileSystemEntryModel : listFileSystemEntry) {
            totalFileSize += fileSystemEntryModel.getSize();
        }
        onSftpCalcSizeListener.onSizeCalculated(totalFileSize);
    }

    /**
     * Changes current directory.
     *
     * @param dir new current directory.
     */
    @Override
    public void cd(String dir) {
        AppLogger.log("--- cd path: %s", dir);
        mFileSystemSession.changePath(dir, mOnLibTermiusSftpSessionActionListener);
        // The path is recorded right after the change is requested, without waiting for the
        // listener's result.
        addHistory(dir);
    }

    /**
     * Changes current directory to previous directory in history.
     */
    @Override
    public void cdBackward() {
        AppLogger.log("--- cdBackward()");
        // Clamps the index back to the last entry when it has gone past the end of the list. There
        // is no check for the start of the list, so going back from index 0 makes get throw
        // IndexOutOfBoundsException.
        mIdxHistory--;
        if (mIdxHistory >= mHistoryPaths.size()) {
            mIdxHistory = mHistoryPaths.size() - 1;
        }
        cdWithoutHistory(mHistoryPaths.get(mIdxHistory));
    }

    /**
     * Changes current directory to next directory in history.
     */
    @Override
    public void cdForward() {
        AppLogger.log("--- cdForward()");
        // A forward entry must exist; otherwise get throws IndexOutOfBoundsException.
        ++mIdxHistory;
        cdWithoutHistory(mHistoryPaths.get(mIdxHistory));
    }

    @Override
    protected void cdWithoutHistory(String dir) {
        AppLogger.log("--- cdWithoutHistory: %s", dir);
        mFileSystemSession.changePath(dir, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void changeMode(String mode, int fileNumber) {
        mFileSystemSession.changeMode(mode, fileNumber, mOnLibTermiusSftpSessionActionListener);
    }

    /**
     * Supported only by the S3 manager; here it only logs.
     *
     * @param absolutePath
     * @param storageClass  Amazon S3 storage class.
     * @param storageModels listener for the result.
     */
    @Override
    public void changeStorageClass(String absolutePath, StorageClass storageClass, StorageClassListener storageModels) {
        AppLogger.log("--- Method only for S3Manager");
    }

    /**
     * Needs a progress listener stored by a start method. It clears the source manager and resets
     * the first-file flag, so the next transfer must begin with a start method again.
     */
    public void endOfTransferring() {
        AppLogger.log("--- End of transferring");
        mSftpProgressMonitor.onFinish();
        mSftpProgressMonitor.stop();
        mSourceSftpManager = null;
        mIsFirstFileTransferring = true;
    }

    @Override
    public void getChannelPath() {
        // Caches the session's path in mCurrentPath, which ls, rm and removePreparedEntries later
        // build their paths from.
        mCurrentPath = mFileSystemSession.getCurrentPath();
    }

    public FileSystemSession getFileSystemSession() {
        return mFileSystemSession;
    }

    /**
     * @return id of this manager.
     */
    @Override
    public long getId() {
        return mId;
    }


    @Override
    public void getRealCurrentPath() {
        // Reports the cached path rather than asking the session; call getChannelPath first to
        // refresh it.
        mOnLibTermiusSftpSessionActionListener.onGetPathRequestFinished(mCurrentPath);
    }


    public void getSizeOfFilesOnRemoteHost(int transferType, boolean transferSource, String absSourcePath, List<SftpFileModel> listFileSystemEntry) {
        mFileSystemSession.getGetSizeFileModels(transferType, transferSource, absSourcePath, listFileSystemEntry, mOnLibTermiusSftpSessionActionListener);
    }

    public void getSizeOfLocalFiles(int transferType, String absSourcePath, List<SftpFileModel> listFileSystemEntry) {
        // The same session call as the remote variant, with transferSource always false.
        mFileSystemSession.getGetSizeFileModels(transferType, false, absSourcePath, listFileSystemEntry, mOnLibTermiusSftpSessionActionListener);
    }

    /**
     * @return {@link Connection} of current {@link SftpManager}.
     */
    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    /**
     * Supported only by the S3 manager; here it only logs.
     *
     * @param absolutePath
     * @param storageClassListener
     */
    @Override
    public void getStorageClass(String absolutePath, StorageClassListener storageClassListener) {
        AppLogger.log("--- Method only for S3Manager");
    }

    @Override
    public TerminalSession getTerminalSession() {
        return mTerminalSession;
    }

    public void initHistory(String absolutePath) {
        // Seeds the history only while it is empty, so later calls never replace the starting
        // path.
        if (mHistoryPaths.size() == 0)
            mHistoryPaths.add(absolutePath);
    }

    /**
     * Lists content of current directory with previous set {@link ViewMode}.
     */
    @Override
    public void ls() {
        // Does nothing until ls(ViewMode) has stored a sort mode.
        if (mSortType != null) {
            AppLogger.log("--- ls()");
            ls(mSortType);
        }
    }

    /**
     * Creates new directory with absolute path.
     *
     * @param path absolute path of the new directory.
     */
    @Override
    public void mkDir(String path) {
        mFileSystemSession.makeDirectory(path, mOnLibTermiusSftpSessionActionListener);
    }

    public void preparePutList(int fromRemoteToRemote, boolean transferSource, String absSourcePath, long size) {
        // The total is given to the progress listener before the stored entry list is prepared.
        // The delete flag is false here, unlike in rm, so this prepares a transfer and not a
        // removal.
        mSftpProgressMonitor.onTotalSize(size);
        mFileSystemSession.prepareListForDeleteAndGet(fromRemoteToRemote, false, transferSource, absSourcePath, mListFileSystemEntry, mOnLibTermiusSftpSessionActionListener);
    }

    /**
     * Sends the path to the terminal session, if one is available.
     *
     * @param path absolute path of the item.
     * @return true if the path was sent.
     */
    @Override
    public boolean putPath(String path) {
        return putPath(path, null);
    }

    @Override
    public boolean putPath(String absolutePath, TerminalSession session) {
        // An explicit session takes priority over the manager's own terminal; false means neither
        // was available.
        if (session != null) {
            session.sendText(absolutePath);
            return true;
        } else if (mTerminalSession != null) {
            mTerminalSession.sendText(absolutePath);
            return true;
        }
        return false;
    }

    public void removePreparedEntries(List<SftpFileModel> listFileSystemEntry) {
        // Reverses the caller's list in place, so entries are removed from last to first. Example:
        // mCurrentPath "/home" and the list [a, a/b] remove "/home/a/b" before "/home/a".
        Collections.reverse(listFileSystemEntry);
        for (SftpFileModel fileSystemEntriesModel : listFileSystemEntry) {
            mFileSystemSession.remove(mCurrentPath + "/" + fileSystemEntriesModel.getName(), fileSystemEntriesModel.isDirectory(), mOnLibTermiusSftpSessionActionListener);
        }
    }

    /**
     * Renames file or directory.
     *
     * @param from old name.
     * @param to   new name.
     */
    @Override
    public void rename(String from, String to) {
        mFileSystemSession.rename(from, to, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void requestHomePath() {
        mFileSystemSession.requestHomePath(mOnLibTermiusSftpSessionActionListener);
    }

    /**
     * Remove files or directory with content.
     *
     * @param listFileSystemEntry list of files and/or directories to remove.
     */
    @Override
    public void rm(List<SftpFileModel> listFileSystemEntry) {
        AppLogger.log("--- rm entries count: %s", listFileSystemEntry.size());
        // Deletion goes through the same preparation call as transfers, with the REMOVE code, the
        // delete flag true and the current path as the base.
        mFileSystemSession.prepareListForDeleteAndGet(REMOVE, true, false, mCurrentPath, listFileSystemEntry, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void rm(SftpFileModel fileSystemEntryModel) {
        AppLogger.log("--- rm entry: %s", fileSystemEntryModel.getName());
        // Only the entry name is passed, not a path joined with mCurrentPath as in
        // removePreparedEntries.
        mFileSystemSession.remove(fileSystemEntryModel.getName(), fileSystemEntryModel.isDirectory(), mOnLibTermiusSftpSessionActionListener);
    }

    /**
     * Lists content of current directory with given {@link ViewMode} and remembers it.
     *
     * @param fileSortingMode sort type of the listing.
     */
    @Override
    public void ls(ViewMode fileSortingMode) {
        // The mode is stored so that a later ls() with no arguments repeats the listing in the
        // same order.
        mSortType = fileSortingMode;
        AppLogger.log("--- ls() type: %s", fileSortingMode);
        // A fresh empty list is passed with each request.
        mFileSystemSession.listPath(fileSortingMode, new ArrayList<>(), mCurrentPath, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public boolean isS3Manager() {
        return false;
    }

    public void setLibTermiusSftpActionListener(OnLibTermiusSftpSessionActionListener onLibTermiusSftpSessionActionListener) {
        mOnLibTermiusSftpSessionActionListener = onLibTermiusSftpSessionActionListener;
    }

    public void startTransferFilesBetweenRemoteHosts(int fromRemoteToRemote, String absSourcePath, String absDestPath,
                                                     SftpManager sourceSftpManager, SftpManager destinationSftpManager,
                                                     List<SftpFileModel> listFileSystemEntry, TransferProgressListener sftpProgressMonitor) {
        // Each start method only stores the transfer state and asks for sizes; it does not send
        // any file itself.
        mDestinationPath = absDestPath;
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = destinationSftpManager;
        mListFileSystemEntry = listFileSystemEntry;
        mSftpProgressMonitor = sftpProgressMonitor;
        getSizeOfFilesOnRemoteHost(fromRemoteToRemote, true, absSourcePath, listFileSystemEntry);

    }

    public void startTransferFilesFromLocalStorageToRemoteHost(int fromLocalTooRemote, String absSourcePath,
                                                               String absDestinationPath, SftpManager sourceSftpManager,
                                                               SftpManager destinationSftpManager, List<SftpFileModel> listFileSystemEntry,
                                                               TransferProgressListener sftpProgressMonitor) {
        mDestinationPath = absDestinationPath;
        mSourceSftpManager = sourceSftpManager;
        mListFileSystemEntry = listFileSystemEntry;
        mSftpProgressMonitor = sftpProgressMonitor;
        mDestinationSftpManager = destinationSftpManager;
        getSizeOfLocalFiles(fromLocalTooRemote, absSourcePath, listFileSystemEntry);
    }

    public void startTransferFilesFromRemoteHostToLocalStorage(int fromRemoteToLocal, String absSourcePath,
                                                               List<SftpFileModel> listFileSystemEntry,
                                                               String absDestPath, SftpManager sourceSftpManager,
                                                               SftpManager destinationSftpManager,
                                                               TransferProgressListener sftpProgressMonitor) {
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = destinationSftpManager;
        mDestinationPath = absDestPath;
        mListFileSystemEntry = listFileSystemEntry;
        mSftpProgressMonitor = sftpProgressMonitor;
        getSizeOfFilesOnRemoteHost(fromRemoteToLocal, false, absSourcePath, listFileSystemEntry);
    }

    public void startTransferFromLocalToLocal(String absSourcePath, String absDestinationPath,
                                              List<SftpFileModel> listFileSystemEntry, SftpManager sourceSftpManager,
                                              SftpManager destinationSftpManager, TransferProgressListener sftpProgressMonitor) {
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = destinationSftpManager;
        mDestinationPath = absDestinationPath;
        mListFileSystemEntry = listFileSystemEntry;
        mSftpProgressMonitor = sftpProgressMonitor;
        // Always passes FROM_LOCAL_TO_LOCAL, since this path has no direction parameter.
        getSizeOfLocalFiles(FROM_LOCAL_TO_LOCAL, absSourcePath, listFileSystemEntry);
    }

    public void transferEntries(int transferType, String absSourcePath, List<SftpFileModel> listFileSystemEntry) {
        mAbsSourcePath = absSourcePath;
        // The new entries replace the contents of the stored list object, so a start method must
        // have set that list first.
        mListFileSystemEntry.clear();
        mListFileSystemEntry.addAll(listFileSystemEntry);
        transferNextFileFromList(transferType);
    }

    /**
     * Sends one entry per call and ends the transfer once nothing is left. Example: destination
     * "/tmp" with entries [x(10), y(20)]. The first call sets the flag false, reports no finish
     * and starts x with onInit(1, src/x, "/tmp/x", 10). The second call reports x finished and
     * starts y. The third call finds the list empty, so it calls onFinish and stop and resets the
     * flag.
     */
    public void transferNextFileFromList(int transferType) {
        if (!mListFileSystemEntry.isEmpty()) {
            // A finish is reported for the previous entry only, never before the first one.
            if (!mIsFirstFileTransferring) {
                mSftpProgressMonitor.onFinish();
            } else {
                mIsFirstFileTransferring = false;
            }
            SftpFileModel fileSystemEntryModel = mListFileSystemEntry.get(0);
            mListFileSystemEntry.remove(0);
            // The destination is joined with "/", while the source path on the next lines uses
            // File.separator.
            String absDestinationPath = String.format("%s/%s", mDestinationPath, fileSystemEntryModel.getName());
            // S3 destinations take the target directory path itself
            if (mDestinationSftpManager != null && mDestinationSftpManager.isS3Manager()) {
                absDestinationPath = mDestinationPath;
            }
            mSftpProgressMonitor.onInit(1, mAbsSourcePath + File.separator + fileSystemEntryModel.getName(), absDestinationPath, fileSystemEntryModel.getSize());
            // Checked after the current entry has been removed, so it is true only when this entry
            // is the last.
            boolean isLastFile = mListFileSystemEntry.isEmpty();
            mFileSystemSession.transferFile(transferType, mAbsSourcePath, fileSystemEntryModel.getName(), absDestinationPath, isLastFile, fileSystemEntryModel.isDirectory(),
                    mSourceSftpManager, mDestinationSftpManager, mSftpProgressMonitor, mOnLibTermiusSftpSessionActionListener);

        } else {
            // The empty branch repeats endOfTransferring's listener calls and flag reset, but
            // leaves mSourceSftpManager set.
            mSftpProgressMonitor.onFinish();
            mSftpProgressMonitor.stop();
            mIsFirstFileTransferring = true;
        }
    }
}
