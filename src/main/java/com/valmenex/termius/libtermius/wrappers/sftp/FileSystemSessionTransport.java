/*
 * Abstract base for file system transports, typed as FileSystem sessions. Subclasses supply every
 * file operation that FileSystemSession forwards: navigation, listing, directory changes,
 * permissions and renames, local and S3 access, and file or directory transfers. The void
 * operations report back through the listener or callback passed to them, not through a return
 * value. FileSystemSession calls the one concrete method,
 * setOnFileSystemTransportStateChangedListener, in its constructor so that transport state events
 * reach the session.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.server.auditor.ssh.client.transfer.SftpManager2;
import com.server.auditor.ssh.client.transfer.TransferProgressListener;

import java.util.List;

import app.sftp.model.SftpFileModel;
import app.terminal.type.ViewMode;
import app.terminal.session3.TerminalSession;
import app.terminal.core.session.model.type.SessionType;
import androidx.documentfile.provider.DocumentFile;

public abstract class FileSystemSessionTransport extends TerminalSession {

    protected FileSystemSessionTransport() {
        // Every subclass is registered with the FileSystem session type; subclasses cannot choose
        // another.
        super(SessionType.FileSystem);
    }

    /**
     * Final, so subclasses cannot intercept it. It overwrites the inherited
     * mOnSessionTransportStateChanged field, and the last listener set wins.
     */
    public final void setOnFileSystemTransportStateChangedListener(SessionStateListener listener) {
        mOnSessionTransportStateChanged = listener;
    }

    public abstract void cancelTransferring();

    public abstract void changeMode(String itemName, int mode, OnLibTermiusSftpSessionActionListener listener);

    public abstract void changePath(String folderName, OnLibTermiusSftpSessionActionListener listener);

    /**
     * Reports through changedListener; fetchStorageClass below uses the same listener type for
     * reads.
     */
    public abstract void changeStorageClass(String itemName, StorageClass storageClass, SftpManager2.StorageClassListener changedListener);

    public abstract void fetchStorageClass(String itemName, SftpManager2.StorageClassListener storageClassListener);

    public abstract String getCurrentPath();

    public abstract IFileStreamController getFileReader(String fileName, IReadFileCallback readCallback);

    /**
     * FileSystemSession passes an absolute file path into this fileName parameter.
     */
    public abstract IFileStreamController getFileWriter(String fileName, int direction, IWriteFileCallback writeCallback);

    /**
     * FileSystemSession's getGetSizeFileModels calls this with its arguments unchanged; results
     * arrive on the listener.
     */
    public abstract void getGetSizeFileModels(int direction, boolean isFile, String name, List<SftpFileModel> allSelectedFiles, OnLibTermiusSftpSessionActionListener listener);

    public abstract DocumentFile getLocalCurrentFile();

    public abstract DocumentFile getLocalRootFile();

    public abstract Bucket getS3Bucket();

    public abstract AmazonS3Client getS3Client();

    public abstract void listPath(ViewMode viewMode, List<SftpFileModel> list, String pathName, OnLibTermiusSftpSessionActionListener listener);

    public abstract void makeDirectory(String directoryName, OnLibTermiusSftpSessionActionListener listener);

    /**
     * allSelectedFiles is final only inside this parameter list; the modifier does not bind
     * implementations.
     */
    public abstract void prepareListForDeleteAndGet(int direction, boolean isFile, boolean isHidden, String name, final List<SftpFileModel> allSelectedFiles, OnLibTermiusSftpSessionActionListener listener);

    /**
     * Receives FileSystemSession.remove's isRecursively flag in the isDirectory position.
     */
    public abstract void remove(String fileName, boolean isDirectory, OnLibTermiusSftpSessionActionListener actionListener);

    public abstract void rename(String oldName, String newName, OnLibTermiusSftpSessionActionListener actionListener);

    public abstract void requestHomePath(OnLibTermiusSftpSessionActionListener actionListener);

    public abstract void transferDirectory(int direction, boolean isFile, String path, OnLibTermiusSftpSessionActionListener listener);

    /**
     * Receives the arguments of FileSystemSession.transferFile in the same order, including both
     * raw managers and both listeners.
     */
    public abstract void transferFile(
            int direction,
            String path,
            String srcDirName,
            String dstDirName,
            boolean hideProgress,
            boolean needGeneratePermalinks,
            SftpManager transferingRawManager,
            SftpManager receivingRawManager,
            TransferProgressListener listener,
            OnLibTermiusSftpSessionActionListener sessionActionListener);
}
