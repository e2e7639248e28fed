/*
 * Reads an S3 object for a file transfer. start downloads the object with TransferUtility into a
 * cache file named after the last segment of the source path. When the download completes, the
 * file is cut into 64 KB FileParts that are added to the SftpFileTransfer in one batch. Download
 * progress for directions 4 and 5 is reported to the transfer at half its byte count. close
 * cancels a download that has started, and suspend only logs.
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
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class S3FileReader implements IFileStreamController {

    private SftpFileTransfer mSftpFileTransfer;
    private IReadFileCallback mReadCallback;
    private AmazonS3Client mAmazonS3Client;
    private Bucket mBucket;
    private String mSourcePath;
    private TransferUtility transferUtility;
    private TransferObserver transferObserver;
    private File mTempFile;
    /**
     * Collects every part until the last one, so the transfer receives the whole file at once.
     */
    private List<FilePart> mBufferOfParts = new ArrayList<>();

    public S3FileReader(AmazonS3Client client, Bucket bucket, String sourcePath, String currentPath, SftpFileTransfer sftpFileTransfer, IReadFileCallback readCallback) {
        mReadCallback = readCallback;
        mSftpFileTransfer = sftpFileTransfer;
        mBucket = bucket;
        mAmazonS3Client = client;
        mSourcePath = sourcePath;

        File cacheDir = TermiusApplication.getAppContext().getCacheDir();
        String fileName = getFileNameFromSourcePath(sourcePath);
        // The file sits in the app cache directory under the key's final segment;
        // "/docs/report.pdf" gives report.pdf.
        mTempFile = new File(cacheDir, fileName);
    }

    /**
     * Reads one part per recursion level. A 150 KB file gives parts of 65536, 65536 and 22528
     * bytes, the last one marked last.
     */
    private void convertFileToParts(FileInputStream fileInputStream) {
        final int PART_SIZE = 64 * 1024; // 64KB
        byte[] buffer = new byte[PART_SIZE];

        try {
            int bytesRead = fileInputStream.read(buffer);
            // The last part is decided by available() reporting 0 after this read, not by read
            // returning -1.
            boolean isLastPart = fileInputStream.available() == 0;
            // A read of zero or -1 bytes yields an empty part marked last, which ends the
            // recursion.
            FilePart part = bytesRead > 0 ? new FilePart(Arrays.copyOf(buffer, bytesRead), isLastPart) : new FilePart(new byte[0], true);
            mBufferOfParts.add(part);
            if (!isLastPart) {
                convertFileToParts(fileInputStream);
            } else {
                // The parts are added only here, so the transfer sees none until the whole file
                // has been split.
                mSftpFileTransfer.addAllParts(mBufferOfParts);
                fileInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs at every recursion level; deleteOnExit only marks the file for removal when the
            // JVM exits.
            if (mTempFile != null) {
                mTempFile.deleteOnExit();
            }
        }
    }

    private String getFileNameFromSourcePath(String path) {
        String[] names = path.split("/");
        // split drops trailing empty strings, so "a/b/" still yields "b".
        return names[names.length - 1];
    }

    private void startFileReading() {
        String sourcePath = mSourcePath;
        // S3 keys here take no leading slash, so "/docs/a.txt" is requested as "docs/a.txt".
        while(sourcePath.startsWith("/")) {
            sourcePath = sourcePath.substring(1);
        }
        transferUtility = TransferUtility.builder()
                .s3Client(mAmazonS3Client)
                .context(TermiusApplication.getAppContext())
                .build();
        transferObserver = transferUtility.download(
                mBucket.getName(),
                sourcePath,
                mTempFile,
                new TransferListener() {
                    // Holds the last reported byte count, so each callback works with the change
                    // since the previous one.
                    long lastBytes = 0;
                    @Override
                    public void onError(int id, Exception ex) {
                        Timber.d("--- Transferring error: %s", ex.getMessage());
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        long bytesTransferred = bytesCurrent - lastBytes;
                        // Only half of each change is reported: with lastBytes 40000 and
                        // bytesCurrent 100000, the change of 60000 adds 30000 to progress.
                        long updatedBytesTransferred = (long)(bytesTransferred * 0.5);
                        lastBytes = bytesCurrent;
                        // Directions 4 and 5 report identically; no other direction gets download
                        // progress.
                        if (mSftpFileTransfer.getDirection() == 4) {
                            mSftpFileTransfer.setTransferProgress(updatedBytesTransferred);
                        } else if (mSftpFileTransfer.getDirection() == 5) {
                            mSftpFileTransfer.setTransferProgress(updatedBytesTransferred);
                        }

                        Timber.d("--- Transferring progress changed id: %s\tbytesCurrent: %s\tbytesTotal: %s", id, bytesCurrent, bytesTotal);
                    }

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        switch (state) {
                            // COMPLETED is the only state acted on; the temp file is opened and
                            // split into parts, and every other state is only logged.
                            case COMPLETED: {
                                Timber.d("--- Transferring was completed");
                                FileInputStream fileInputStream;
                                try {
                                    fileInputStream = new FileInputStream(mTempFile);
                                    convertFileToParts(fileInputStream);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        Timber.d("--- State changed: %s", state.name());
                    }
                });
    }

    @Override
    public void close() {
        Timber.d("--- close()");
        // Both are null until start has run, so close before start only notifies the callback.
        if (transferUtility != null && transferObserver != null) {
            transferUtility.cancel(transferObserver.getId());
        }
        mReadCallback.onClose();
    }

    @Override
    public void dispose() {
        Timber.d("--- dispose()");
    }

    @Override
    public void start() {
        Timber.d("--- start()");
        startFileReading();
    }

    @Override
    public void suspend() {
        // Only logs; a download in progress keeps running.
        Timber.d("--- suspend()");

    }
}
