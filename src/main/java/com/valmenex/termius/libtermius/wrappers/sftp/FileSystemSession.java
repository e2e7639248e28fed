/*
 * Wraps a file system transport as a session that the rest of the app drives. Every file operation
 * passes straight to the transport with the same arguments, and results come back through the
 * listener that the caller supplies. The session also keeps the host id it was created for. The
 * constructor swaps the transport's state listener for one that turns transport connect,
 * disconnect and failure events into this session's own notifications, so connection state reaches
 * BaseSession's listeners through the transport.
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
import app.terminal.session.base.BaseSession;
import app.terminal.core.session.model.type.SessionType;
import androidx.documentfile.provider.DocumentFile;

public class FileSystemSession extends BaseSession<FileSystemSessionTransport> {

    /**
     * Stays at Java's default of 0 until setHostId is called; FileSystemSessionCreator sets it
     * straight after construction.
     */
    private long mHostId;

    /**
     * Constructor for FileSystemSession
     *
     * @param transport transport used by this session
     */
    public FileSystemSession(FileSystemSessionTransport transport) {
        // The session type is fixed to FileSystem, and the same transport is handed to the base
        // class.
        super(SessionType.FileSystem, transport);

        //transport is already created, so its state listener is replaced with our own
        mTransport = transport;
        // Instance field initializers run as soon as super returns, so
        // mOnFileSystemSessionTransportStateChanged is already non-null here. Installing it
        // replaces any listener the transport had, so this session no longer hears its transport
        // events through that listener.
        mTransport.setOnFileSystemTransportStateChangedListener(mOnFileSystemSessionTransportStateChanged);
    }

    public void cancelTransferring() {
        mTransport.cancelTransferring();
    }

    public void changeMode(String itemName, int mode, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.changeMode(itemName, mode, listener);
    }

    public void changePath(String folderName, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.changePath(folderName, listener);
    }

    public void changeStorageClass(String itemName, StorageClass storageClass, SftpManager2.StorageClassListener changedListener) {
        mTransport.changeStorageClass(itemName, storageClass, changedListener);
    }

    public String getCurrentPath() {
        return mTransport.getCurrentPath();
    }

    public IFileStreamController getFileReader(String fileName, IReadFileCallback readCallback) {
        return mTransport.getFileReader(fileName, readCallback);
    }

    public IFileStreamController getFileWriter(String absolutePathToFile, int direction, IWriteFileCallback writeCallback) {
        return mTransport.getFileWriter(absolutePathToFile, direction, writeCallback);
    }

    public void getGetSizeFileModels(int direction, boolean isFile, String name, List<SftpFileModel> allSelectedFiles, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.getGetSizeFileModels(direction, isFile, name, allSelectedFiles, listener);
    }

    public long getHostId() {
        return mHostId;
    }

    public DocumentFile getLocalCurrentFile() {
        return mTransport.getLocalCurrentFile();
    }

    public DocumentFile getLocalRootFile() {
        return mTransport.getLocalRootFile();
    }

    public AmazonS3Client getS3Client() {
        return mTransport.getS3Client();
    }

    public Bucket getS3Bucket() {
        return mTransport.getS3Bucket();
    }

    /**
     * Delegates to the transport's fetchStorageClass; the listener receives the storage class.
     */
    public void getStorageClass(String itemName,  SftpManager2.StorageClassListener storageClassListener) {
        mTransport.fetchStorageClass(itemName, storageClassListener);
    }

    public void listPath(ViewMode sortMode, List<SftpFileModel> fileList, String path, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.listPath(sortMode, fileList, path, listener);
    }

    public void makeDirectory(String directoryName, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.makeDirectory(directoryName, listener);
    }

    public void prepareListForDeleteAndGet(int direction, boolean isFile, boolean isHidden, String name, final List<SftpFileModel> allSelectedFiles, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.prepareListForDeleteAndGet(direction, isFile, isHidden, name, allSelectedFiles, listener);
    }

    /**
     * isRecursively is handed on as the transport's parameter named isDirectory.
     */
    public void remove(String name, boolean isRecursively, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.remove(name, isRecursively, listener);
    }

    /**
     * Left empty; in this class, notifyOnConnect is called only from the transport listener's
     * onConnected.
     */
    @Override
    protected void onConnectProcessingSuccessful() {

    }

    @Override
    protected void onConnectProcessingFailed(Exception exception) {
        // Logs the message first and then calls notifyFailed, the same two steps the transport
        // listener's onFail takes.
        getSessionLogger().logError(exception.getMessage());
        notifyFailed(exception);
    }

    /**
     * Left empty; in this class, notifyOnDisconnect is called only from the transport listener's
     * onDisconnected.
     */
    @Override
    protected void onDisconnectProcessingSuccessful() {

    }

    public void rename(String oldName, String newName, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.rename(oldName, newName, listener);
    }

    public void requestHomePath(OnLibTermiusSftpSessionActionListener listener) {
        mTransport.requestHomePath(listener);
    }

    public void setHostId(long hostId) {
        mHostId = hostId;
    }

    public void transferDirectory(int direction, boolean isFile, String path, OnLibTermiusSftpSessionActionListener listener) {
        mTransport.transferDirectory(direction, isFile, path, listener);
    }

    public void transferFile(int direction, String path, String srcDirName, String dstDirName, boolean hideProgress, boolean needGeneratePermalinks, SftpManager transferingRawManager, SftpManager receivingRawManager, TransferProgressListener listener, OnLibTermiusSftpSessionActionListener sessionActionListener) {
        // All ten arguments go to the transport unchanged and in the same order, including both
        // raw managers and both listeners.
        mTransport.transferFile(direction, path, srcDirName, dstDirName, hideProgress, needGeneratePermalinks, transferingRawManager, receivingRawManager, listener, sessionActionListener);
    }

    /**
     * Bridge installed on the transport by the constructor: each transport state callback maps
     * one-to-one onto a BaseSession notification.
     */
    private TerminalSession.SessionStateListener mOnFileSystemSessionTransportStateChanged = new TerminalSession.SessionStateListener() {

        @Override
        public void onConnected() {
            notifyOnConnect();
        }

        @Override
        public void onDisconnected() {
            notifyOnDisconnect();
        }

        @Override
        public void onFail(Exception e) {
            // A null exception here would throw on getMessage before notifyFailed runs.
            getSessionLogger().logError(e.getMessage());
            notifyFailed(e);
        }
    };


}
