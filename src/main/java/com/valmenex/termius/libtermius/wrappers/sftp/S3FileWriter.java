/*
 * Bridges the shared transfer's part queue to an S3 upload. start drains queued FileParts into a
 * temp file in the app cache, named after the source file. If the queue runs dry before the end,
 * it marks itself as waiting for the reader and stops. At the last part or end of file, it closes
 * the file and starts one TransferUtility upload to the computed key, whose progress, completion
 * and failure go to the transfer and the write callback.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.valmenex.termius.libtermius.sftp.FilePart;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Writes the parts that the transfer's reader queues into a file in the cache, then uploads that
 * file to the bucket under the destination path (the S3 side of S3FileReader).
 */
public class S3FileWriter implements IFileStreamController {

    private final SftpFileTransfer mSftpFileTransfer;
    private final IWriteFileCallback mWriteCallback;
    private final AmazonS3Client mAmazonS3Client;
    private final Bucket mBucket;
    private final String mDestinationKey;
    private final File mTempFile;
    private FileOutputStream mFileOutputStream;
    private TransferUtility transferUtility;
    private TransferObserver transferObserver;

    public S3FileWriter(AmazonS3Client client, Bucket bucket, String sourcePath, String destinationPath,
                        SftpFileTransfer sftpFileTransfer, IWriteFileCallback writeCallback) {
        mAmazonS3Client = client;
        mBucket = bucket;
        mSftpFileTransfer = sftpFileTransfer;
        mWriteCallback = writeCallback;

        String fileName = getFileNameFromSourcePath(sourcePath);
        // Example: source "/home/a/x.txt" with destination "/docs" gives "/docs/x.txt", which the
        // loop below trims to "docs/x.txt". A destination of "/" gives "x.txt".
        String key = destinationPath.endsWith("/") ? destinationPath + fileName : destinationPath + "/" + fileName;
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        mDestinationKey = key;

        File cacheDir = TermiusApplication.getAppContext().getCacheDir();
        mTempFile = new File(cacheDir, fileName);
        try {
            mFileOutputStream = new FileOutputStream(mTempFile);
        } catch (IOException e) {
            // Code 2 marks a temp file that could not be opened; write and upload failures report
            // 4.
            mWriteCallback.onError(2);
        }
    }

    private String getFileNameFromSourcePath(String path) {
        // For "/a/b/c.txt" this takes "c.txt". split drops trailing empty strings, so "/a/b/"
        // gives "b".
        String[] names = path.split("/");
        return names[names.length - 1];
    }

    private void writePartsToFile() {
        while (true) {
            FilePart part = mSftpFileTransfer.getPartsQueue().poll();
            if (part == null) {
                if (mSftpFileTransfer.isEndOfFile()) {
                    startUpload();
                } else {
                    // No part yet and no end of file: the shared transfer records that the writer
                    // has stopped to wait for the reader, and a later start resumes from the
                    // queue.
                    mSftpFileTransfer.setWaitingOfReader(true);
                    mSftpFileTransfer.setWriting(false);
                }
                return;
            }
            try {
                mFileOutputStream.write(part.getData());
            } catch (IOException e) {
                mWriteCallback.onError(4);
                return;
            }
            if (part.isLastPart()) {
                startUpload();
                return;
            }
        }
    }

    private void startUpload() {
        // Both the end-of-file path and the last-part path lead here, so the observer guards
        // against starting the upload twice.
        if (transferObserver != null) {
            return;
        }
        try {
            mFileOutputStream.close();
        } catch (IOException e) {
            mWriteCallback.onError(4);
            return;
        }
        transferUtility = TransferUtility.builder()
                .s3Client(mAmazonS3Client)
                .context(TermiusApplication.getAppContext())
                .build();
        transferObserver = transferUtility.upload(mBucket.getName(), mDestinationKey, mTempFile);
        transferObserver.setTransferListener(new TransferListener() {
                    long lastBytes = 0;

                    @Override
                    public void onError(int id, Exception ex) {
                        Timber.d("--- Uploading error: %s", ex.getMessage());
                        mWriteCallback.onError(4);
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // The listener reports cumulative bytes, so the change since the last call
                        // is taken. Going from 300 to 800 is a change of 500, and half of it, 250,
                        // goes to setTransferProgress.
                        long bytesTransferred = bytesCurrent - lastBytes;
                        lastBytes = bytesCurrent;
                        mSftpFileTransfer.setTransferProgress((long) (bytesTransferred * 0.5));
                    }

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED and FAILED end the upload; both delete the temp file, and
                        // other states are just logged.
                        if (state == TransferState.COMPLETED) {
                            mTempFile.delete();
                            mWriteCallback.onSuccess();
                        } else if (state == TransferState.FAILED) {
                            mTempFile.delete();
                            mWriteCallback.onError(4);
                        }
                        Timber.d("--- Upload state changed: %s", state.name());
                    }
                });
    }

    @Override
    public void close() {
        // Cancels the upload only if one was started; the callback hears of the close either way.
        if (transferUtility != null && transferObserver != null) {
            transferUtility.cancel(transferObserver.getId());
        }
        mWriteCallback.onClose();
    }

    @Override
    public void dispose() {
        mTempFile.delete();
    }

    @Override
    public void start() {
        writePartsToFile();
    }

    @Override
    public void suspend() {

    }
}
