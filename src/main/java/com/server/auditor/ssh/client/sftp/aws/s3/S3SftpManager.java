/*
 * Adapts the generic SFTP manager to an Amazon S3 bucket session. S3 calls (bucket, client,
 * storage class reads and changes, current path) are forwarded to the inherited file-system
 * session, while the bucket name given at construction is kept here. Getting the current path
 * takes two steps: getChannelPath copies the session's path into mCurrentPath, and
 * getRealCurrentPath reports that copy to the inherited listener, so the first must run before the
 * second to report a fresh path.
 */
package com.server.auditor.ssh.client.sftp.aws.s3;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.transfer.SftpCalcSizeListener;
import com.server.auditor.ssh.client.transfer.SftpManager2;

import app.sftp.model.SftpFileModel;
import app.terminal.core.session.TerminalSession;

import java.util.List;

public class S3SftpManager extends SftpManager {
    /**
     * Set only by the constructor and returned as-is by getBucketName; it is not read from the
     * session.
     */
    private String bucketName;

    public S3SftpManager(FileSystemSession remoteSession, String bucketName){
        super(remoteSession,-120L,null);
        this.bucketName = bucketName;
    }

    public Bucket getS3Bucket() {
        return mFileSystemSession.getS3Bucket();
    }

    public AmazonS3Client getS3Client() {return mFileSystemSession.getS3Client();}

    @Override
    public boolean putPath(String path, TerminalSession terminalSession) {
        return false;
    }

    @Override
    public void calculateSizeChosen(String path, List<SftpFileModel> mChosenFiles, SftpCalcSizeListener listener) {
        // Size calculation is not supported for S3; always reports zero.
        listener.onSizeCalculated(0L);
    }

    @Override
    public void changeMode(String path, int chmod) {

    }


    @Override
    public void rename(String oldFilename, String newFilename){
        super.rename(oldFilename, newFilename);
    }

    @Override
    public long getId() {
        return  0;

    }

    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    @Override
    public boolean isS3Manager() {
        return true;
    }

    @Override
    public void changeStorageClass(String storageClassPath, StorageClass newStorageClass, SftpManager2.StorageClassListener listener) {
        // The listener is passed through unchanged, so results reach the caller from the session
        // rather than from this class.
        mFileSystemSession.changeStorageClass(storageClassPath, newStorageClass, listener);
    }

    @Override
    public void getStorageClass(String storageClassPath, SftpManager2.StorageClassListener listener) {
        mFileSystemSession.getStorageClass(storageClassPath, listener);
    }

    @Override
    public String getBucketName(){
        return this.bucketName;
    }

    @Override
    public TerminalSession getTerminalSession(){
        return null;
    }

    @Override
    public void getChannelPath(){
      // Updates the cache that getRealCurrentPath reports from.
      mCurrentPath =  mFileSystemSession.getCurrentPath();
    }

    @Override
    public void  getRealCurrentPath(){
        // Reports the cached value without asking the session again, so without a prior
        // getChannelPath call the path may be stale.
        mOnLibTermiusSftpSessionActionListener.onGetPathRequestFinished(mCurrentPath);
    }
}
