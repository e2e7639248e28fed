package com.server.auditor.ssh.client.transfer;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

import app.sftp.model.SftpFileModel;
import app.terminal.core.session.TerminalSession;
import app.terminal.type.ViewMode;

/**
 * Base class for remote file managers (SFTP or S3).
 */
public abstract class SftpManager2 {

    /** Represents the current remote path. */
    public String mCurrentPath;

    /** Stores the navigation history. */
    protected final List<String> mHistoryPaths = new ArrayList<>();

    /** Tracks the pointer within {@link #mHistoryPaths}. */
    protected int mIdxHistory = 0;

    /** Interface used to notify about SFTP session actions. */
    protected SftpSessionActionListener mOnSftpSessionActionListener;

    /** Interface used to report directory size calculations. */
    protected SftpCalcSizeListener mOnSftpCalcSizeListener;

    /** Current ordering applied to listed entries. */
    protected ViewMode mSortType;

    /**
     * Requests the real current remote path.
     */
    public abstract void getRealCurrentPath();

    /**
     * Lists entries for the current path.
     */
    public abstract void ls();

    /**
     * Lists entries for the current path and applies the given sorting.
     *
     * @param viewMode The desired entry ordering.
     */
    public abstract void ls(ViewMode viewMode);

    /**
     * Requests the home directory path.
     */
    public abstract void requestHomePath();

    /**
     * Requests the channel path.
     */
    public abstract void getChannelPath();

    /**
     * Changes the current directory.
     *
     * @param path Target path.
     */
    public abstract void cd(String path);

    /**
     * Returns the identifier of the session.
     */
    public abstract long getId();

    /**
     * Renames a file or directory.
     *
     * @param oldName Original name.
     * @param newName New name.
     */
    public abstract void rename(String oldName, String newName);

    /**
     * Returns the associated terminal session.
     */
    public abstract TerminalSession getTerminalSession();

    /**
     * Creates a directory.
     *
     * @param name Directory name.
     */
    public abstract void mkDir(String name);

    /**
     * Removes the specified file.
     *
     * @param sftpFileModel Target to remove.
     */
    public abstract void rm(SftpFileModel sftpFileModel);

    /**
     * Removes the specified files.
     *
     * @param sftpFileModels Targets to remove.
     */
    public abstract void rm(List<SftpFileModel> sftpFileModels);

    /**
     * Navigates backward in the history stack.
     */
    public abstract void cdBackward();

    /**
     * Navigates forward in the history stack.
     */
    public abstract void cdForward();

    /**
     * Navigates to the given path without pushing it into history.
     */
    protected abstract void cdWithoutHistory(String pathToCd);

    /**
     * Indicates whether the manager is backed by S3.
     *
     * @return {@code true} when operating against an S3 bucket.
     */
    public abstract boolean isS3Manager();

    /**
     * Returns the active bucket name when available.
     *
     * @return Bucket name, {@code null} by default.
     */
    public String getBucketName() {
        return null;
    }

    /**
     * Returns the SSH connection model used by this manager.
     *
     * @return Active {@link Connection} instance.
     */
    public abstract Connection getSshConnection();

    /**
     * Determines whether a backward history step is available.
     *
     * @return {@code true} when navigation can move to a previous path.
     */
    public boolean hasBackwardHistory() {
        return mIdxHistory > 0 && mHistoryPaths.size() > 0;
    }

    /**
     * Determines whether a forward history step is available.
     *
     * @return {@code true} when navigation can move to a subsequent path.
     */
    public boolean hasForwardHistory() {
        return mIdxHistory < mHistoryPaths.size() - 1;
    }

    /**
     * Collects the size of the provided remote entries.
     *
     * @param wdPath          Working directory where calculation starts.
     * @param sftpFileModels  Remote entries to be included.
     * @param calcSizeListener Listener notified with the resulting size.
     */
    public abstract void calculateSizeChosen(String wdPath, List<SftpFileModel> sftpFileModels, SftpCalcSizeListener calcSizeListener);

    /**
     * Puts the provided path.
     *
     * @param localPath Path to put.
     * @return {@code true} on success.
     */
    public abstract boolean putPath(String localPath);

    /**
     * Puts the provided path using the given terminal session.
     *
     * @param localPath      Path to put.
     * @param sessionService Terminal session to use.
     * @return {@code true} on success.
     */
    public abstract boolean putPath(String localPath, TerminalSession sessionService);

    /**
     * Changes the permission mask for the provided remote path.
     *
     * @param srcPermPath Remote path whose permission bits should be updated.
     * @param rights      Permission mask to apply.
     */
    public abstract void changeMode(String srcPermPath, int rights);

    /**
     * Modifies the storage class for an S3 object.
     *
     * @param objectKey           S3 object key.
     * @param targetStorageClass  Desired {@link StorageClass} value.
     * @param listener            Listener notified with the operation result.
     */
    public abstract void changeStorageClass(String objectKey, StorageClass targetStorageClass, StorageClassListener listener);

    /**
     * Resolves the storage class of an S3 object.
     *
     * @param objectKey S3 object key.
     * @param listener  Listener that will receive the storage class or failure notification.
     */
    public abstract void getStorageClass(String objectKey, StorageClassListener listener);

    /** Sets the current remote path. */
    public void setCurrentPath(final String mCurrentPath) {
        this.mCurrentPath = mCurrentPath;
    }

    /** Sets the listener receiving SFTP session actions. */
    public void setSftpActionListener(SftpSessionActionListener sftpActionListener) {
        this.mOnSftpSessionActionListener = sftpActionListener;
    }

    /**
     * Callback invoked when the {@link StorageClass} operations finish.
     */
    public interface StorageClassListener {

        /**
         * Delivers the {@link StorageClass} of the remote object.
         *
         * @param storageClass Storage class of the remote object.
         */
        void onStorageClassChanged(StorageClass storageClass);

        /**
         * Notifies that the {@link StorageClass} operation has failed.
         */
        void onStorageClassChangeFailed();
    }
}
