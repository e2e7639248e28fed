/*
 * Moves one file from a source to a destination by pairing a reader and a writer, each an
 * IFileStreamController, chosen in the constructor by a direction code and bound to callbacks
 * built here. Readers push FileParts into a shared queue through savePartToQueue; the first part
 * starts the writer, and the queue-backed write callback polls that queue until it drains. A queue
 * threshold starts at 64 and drifts toward 10: it suspends the reader when the queue fills and
 * restarts it as the writer catches up. Callers construct the object, then call startTransfer, and
 * may call stopTransfer, which closes the pair once; completion and errors go to the session
 * action listener.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.net.Uri;

import logging.core.AppLogger;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.valmenex.termius.libtermius.sftp.FilePart;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.wrappers.options.SftpOptions;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.transfer.TransferProgressListener;
import androidx.documentfile.provider.DocumentFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SftpFileTransfer {

    /**
     * Starting queue threshold. savePartToQueue lowers it by one each time the queue fills, never
     * below MIN_QUEUE_CAPACITY.
     */
    private final int MAX_QUEUE_CAPACITY = 64;
    /**
     * Floor for currentCapacity. When onFilePartDone restarts a paused reader and the threshold is
     * at or below this value, the threshold grows by one.
     */
    private final int MIN_QUEUE_CAPACITY = 10;
    /**
     * Mode handed to session file writers; 420 decimal is 0644 in octal.
     */
    private final int FILE_PERMISSIONS = 420;

    /**
     * Buffer shared by the reader callbacks, which offer parts, and the queue-backed write
     * callback, which polls them. addAllParts replaces its contents.
     */
    private Queue<FilePart> mParts = new LinkedList<>();
    private boolean mFileWasDownloaded = false;
    private boolean mReaderIsPaused = false;
    private boolean mWaitingOfReader = false;
    /**
     * Set once a writer start has been issued, so later parts don't start the writer again. It is
     * cleared when onNextPart finds the queue empty before the download ends, or through
     * setWriting.
     */
    private boolean mIsWriting = false;
    private boolean mEndOfFile = false;
    private boolean mWritingIsFinished = false;
    /**
     * Counts stopTransfer calls so that reader and writer are closed on the first call only.
     */
    private int mCloseCounter = 0;
    /**
     * Queue size at which savePartToQueue suspends the reader. It moves between 10 and 64 with the
     * flow.
     */
    private int currentCapacity = MAX_QUEUE_CAPACITY;
    /**
     * Set only by the remote read callback's onClose, so stopTransfer can skip closing a reader
     * that already closed itself.
     */
    private boolean mIsReaderAlreadyClose = false;

    private OnLibTermiusSftpSessionActionListener mSftpSessionActionListener;
    private TransferProgressListener mSftpProgressMonitor;

    private IReadFileCallback mReadCallback;
    private IWriteFileCallback mWriteCallback;

    private IFileStreamController mFileReader;
    private IFileStreamController mFileWriter;

    private String   mSourcePath;
    private String   mAbsSourcePath;
    private String   mFullSourcePath;
    private String   mDestinationPath;
    /**
     * Selects the reader/writer pairing in the constructor; codes outside 0 to 8 leave both unset.
     * The code is also reported back through onFileTransferred.
     */
    private int      mDirection = 0;
    private boolean  mIsLastFile;
    private String   mSourceHost = "";
    private String   mDestinationHost = "";

    public SftpFileTransfer(int type,
                            String absSourcePath,
                            String sourcePath,
                            String destinationPath,
                            boolean isLast,
                            SftpManager sftpSrc,
                            SftpManager sftpDst,
                            TransferProgressListener monitor,
                            OnLibTermiusSftpSessionActionListener sessionActionListener) {

        mSftpProgressMonitor = monitor;
        mSftpSessionActionListener = sessionActionListener;

        this.mDirection = type;
        mAbsSourcePath = absSourcePath;
        mSourcePath = sourcePath;
        mDestinationPath = destinationPath;
        mIsLastFile = isLast;

        // A host label is the SSH host or, for an S3 manager, the bucket name. startTransfer
        // compares the two labels to detect copying a file onto itself.
        if (sftpSrc != null && !sftpSrc.isS3Manager()) {
            mSourceHost = sftpSrc.getSshConnection().getHost();
        } else if (sftpSrc != null) {
            mSourceHost = sftpSrc.getBucketName();
        }

        if (sftpDst != null && !sftpDst.isS3Manager()) {
            mDestinationHost = sftpDst.getSshConnection().getHost();
        } else if (sftpDst != null) {
            mDestinationHost = sftpDst.getBucketName();
        }

        // When both ends are S3, the destination manager's client and bucket win. Otherwise a
        // source-only S3 manager supplies them, and with no S3 end both stay null.
        AmazonS3Client client = null;
        Bucket bucket = null;
        if (sftpDst != null && sftpDst.isS3Manager()) {
            S3SftpManager s3Manager = (S3SftpManager) sftpDst;
            client = s3Manager.getS3Client();
            bucket = s3Manager.getS3Bucket();
        } else if (sftpSrc != null && sftpSrc.isS3Manager()) {
            S3SftpManager s3Manager = (S3SftpManager) sftpSrc;
            client = s3Manager.getS3Client();
            bucket = s3Manager.getS3Bucket();
        }
        // Example: "/home/user" and "docs/a.txt" give "/home/user/docs/a.txt". The S3 writers
        // below take only the relative mSourcePath.
        mFullSourcePath = (mAbsSourcePath + "/" + mSourcePath);

        // The two root URIs are compared in case 3. The destination's current folder is where the
        // LocalFileWriter instances are created.
        DocumentFile sourceFile = sftpSrc.getFileSystemSession().getLocalRootFile();
        DocumentFile destinationFile = sftpDst.getFileSystemSession().getLocalRootFile();
        DocumentFile localCurrentFile = sftpDst.getFileSystemSession().getLocalCurrentFile();

        // Callbacks are built before the reader and writer because each reader and writer receives
        // the callback it reports to.
        switch (mDirection) {
            // Local read callback feeding the queue-backed write callback; reader and writer both
            // come from the managers' file-system sessions.
            case 0:
                mReadCallback = getLocalReadFileCallback();
                mWriteCallback = getWriteCallback();
                mFileReader = sftpSrc.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = sftpDst.getFileSystemSession().getFileWriter(mDestinationPath, FILE_PERMISSIONS, mWriteCallback);
                break;
            // Same session-provided pair as case 0. Here the read callback also forwards errors
            // and signals the end of the download, which the queue-backed writer needs before it
            // emits its final part.
            case 1:
                mWriteCallback = getWriteCallback();
                mReadCallback = getReadCallback();
                mFileReader = sftpSrc.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = sftpDst.getFileSystemSession().getFileWriter(mDestinationPath, FILE_PERMISSIONS, mWriteCallback);
                break;
            // Session reader with the remote read callback, writing through a LocalFileWriter in
            // the destination's current folder.
            case 2:
                mWriteCallback = getLocalWriteFileCallback();
                mReadCallback = getReadCallback();
                mFileReader = sftpSrc.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = new LocalFileWriter(localCurrentFile, mDestinationPath, this, mWriteCallback);
                break;
            case 3:
                // Same path under the same root: reader and writer stay unset
                if (!mFullSourcePath.equals(mDestinationPath)
                        || !sourceFile.getUri().equals(destinationFile.getUri())) {
                    mReadCallback = getLocalReadFileCallback();
                    mWriteCallback = getLocalWriteFileCallback();
                    mFileReader = sftpSrc.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                    mFileWriter = new LocalFileWriter(localCurrentFile, mDestinationPath, this, mWriteCallback);
                }
                break;
            // Cases 4 to 6 read through S3FileReader, using the client and bucket picked above.
            case 4:
                mReadCallback = getS3ReadFileCallback();
                mWriteCallback = getLocalWriteFileCallback();
                mFileReader = new S3FileReader(client, bucket, mFullSourcePath, mDestinationPath, this, mReadCallback);
                mFileWriter = new LocalFileWriter(localCurrentFile, mDestinationPath, this, mWriteCallback);
                break;
            case 5:
                mReadCallback = getS3ReadFileCallback();
                mWriteCallback = getWriteCallback();
                mFileReader = new S3FileReader(client, bucket, mFullSourcePath, mDestinationPath, this, mReadCallback);
                mFileWriter = sftpDst.getFileSystemSession().getFileWriter(mDestinationPath, FILE_PERMISSIONS, mWriteCallback);
                break;
            case 6:
                mReadCallback = getS3ReadFileCallback();
                mWriteCallback = getS3WriteFileCallback();
                mFileReader = new S3FileReader(client, bucket, mFullSourcePath, mDestinationPath, this, mReadCallback);
                mFileWriter = new S3FileWriter(client, bucket, mSourcePath, mDestinationPath, this, mWriteCallback);
                break;
            // Cases 7 and 8 write through S3FileWriter; they differ only in which read callback
            // feeds the queue.
            case 7:
                mReadCallback = getLocalReadFileCallback();
                mWriteCallback = getS3WriteFileCallback();
                mFileReader = sftpSrc.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = new S3FileWriter(client, bucket, mSourcePath, mDestinationPath, this, mWriteCallback);
                break;
            case 8:
                mReadCallback = getReadCallback();
                mWriteCallback = getS3WriteFileCallback();
                mFileReader = sftpSrc.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = new S3FileWriter(client, bucket, mSourcePath, mDestinationPath, this, mWriteCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Each callback factory returns a new callback only while the matching field is still null;
     * otherwise it returns the existing one. This local read variant queues parts and starts the
     * writer, but only logs errors without forwarding them to the listener.
     */
    private IReadFileCallback getLocalReadFileCallback() {
        if (mReadCallback == null) {
            return new IReadFileCallback() {
                @Override
                public void onFilePart(FilePart part) {
                    // The flag follows each part, so it ends true once a part marked last has
                    // arrived.
                    mEndOfFile = part.isLastPart();
                    savePartToQueue(part);
                    AppLogger.log("---- LocalReadCallback: onFilePart downstream size: %s,\tqueue: %s",
                            part.getData().length, mParts.size());
                    // Only the first part after the writer goes idle starts it; later parts just
                    // wait in the queue.
                    if (!mIsWriting) {
                        mIsWriting = true;
                        mFileWriter.start();
                    }
                }

                @Override
                public void onClose() {
                    AppLogger.log("---- LocalReadCallback: onClose()");
                    mFileReader.dispose();
                }

                @Override
                public void onError(int code) {
                    AppLogger.log(
                            "---- LocalReadCallback: Error %s during reading of file %s",
                            SftpOptions.Companion.getErrorByCode(code),
                            mAbsSourcePath
                    );
                }

                @Override
                public void onSuccess() {
                    AppLogger.log("---- LocalReadCallback: File was read");
                }
            };
        } else {
            AppLogger.log("---- LocalReadCallback: Callback exist already");
            return mReadCallback;
        }
    }

    /**
     * Write callback for LocalFileWriter ends. onNextPart hands out nothing and onFilePartDone
     * only logs, so completion is signalled only through onSuccess.
     */
    private IWriteFileCallback getLocalWriteFileCallback() {
        if (mWriteCallback == null) {
            return new IWriteFileCallback() {
                @Override
                public FilePart onNextPart() {
                    AppLogger.log("---- LocalWriteCallback: onNextPart()");
                    return null;
                }

                @Override
                public void onFilePartDone() {
                    AppLogger.log("---- LocalWriteCallback: FilePart was written");
                }

                @Override
                public void onError(int code) {
                    AppLogger.log(
                            "---- LocalWriteCallback: Error %s during writing of file %s",
                            SftpOptions.Companion.getErrorByCode(code),
                            mAbsSourcePath
                    );
                }

                @Override
                public void onSuccess() {
                    AppLogger.log("---- LocalWriteCallback: File was successful written");
                    mWritingIsFinished = true;
                    // A transferred-content URI is reported only for the last file of a batch, and
                    // only when it has the content scheme. The per-file completion follows either
                    // way.
                    if (mFileWriter instanceof LocalFileWriter) {
                        final Uri uri = ((LocalFileWriter) mFileWriter).getTransferFileUri();
                        if (mIsLastFile && "content".equals(uri.getScheme())) {
                            mSftpSessionActionListener.onTransferredUriReady(uri);
                        }
                    }
                    mSftpSessionActionListener.onFileTransferred(mDirection, mIsLastFile);
                }

                @Override
                public void onClose() {
                    mFileWriter.dispose();
                }
            };
        } else {
            AppLogger.log("---- LocalWriteCallback: Callback exist already");
            return mWriteCallback;
        }
    }

    /**
     * Read callback for the session reader in cases 1, 2 and 8. Unlike the local and S3 variants,
     * it forwards errors to the listener and signals the end of the download in onSuccess.
     */
    private IReadFileCallback getReadCallback() {
        if (mReadCallback == null) {
            return new IReadFileCallback() {
                @Override
                public void onFilePart(FilePart part) {
                    mEndOfFile = part.isLastPart();
                    savePartToQueue(part);
                    AppLogger.log("---- RemoteReadCallback: onFilePart downstream size: %s,\tqueue: %s",
                            part.getData().length, mParts.size());
                    if (!mIsWriting) {
                        mIsWriting = true;
                        mFileWriter.start();
                    }
                }

                @Override
                public void onClose() {
                    AppLogger.log("---- RemoteReadCallback: onClose()");
                    // Recorded before disposal so that stopTransfer won't close this reader again.
                    mIsReaderAlreadyClose = true;
                    mFileReader.dispose();
                }

                @Override
                public void onError(int code) {
                    AppLogger.log(
                            "---- RemoteReadCallback: Error %s during reading of file %s",
                            SftpOptions.Companion.getErrorByCode(code),
                            mAbsSourcePath
                    );
                    mSftpSessionActionListener.onError(code);
                }

                @Override
                public void onSuccess() {
                    AppLogger.log("---- RemoteReadCallback: File was read");
                    // Marks the end even if no part carried the last flag. It also starts an idle
                    // writer so the writer can drain the queue and then receive the closing empty
                    // part from onNextPart.
                    mEndOfFile = true;
                    if (!mIsWriting) {
                        mIsWriting = true;
                        mFileWriter.start();
                    }
                    mFileWasDownloaded = true;
                }
            };
        } else {
            AppLogger.log("---- RemoteReadCallback: Callback exist already");
            return mReadCallback;
        }
    }

    /**
     * Same queueing as the local read callback, used for every S3FileReader; errors and completion
     * are only logged.
     */
    private IReadFileCallback getS3ReadFileCallback() {
        if (mReadCallback == null) {
            return new IReadFileCallback() {
                @Override
                public void onFilePart(FilePart part) {
                    mEndOfFile = part.isLastPart();
                    savePartToQueue(part);
                    AppLogger.log("---- S3ReadCallback: onFilePart downstream size: %s,\tqueue: %s",
                            part.getData().length, mParts.size());
                    if (!mIsWriting) {
                        mIsWriting = true;
                        mFileWriter.start();
                    }
                }

                @Override
                public void onClose() {
                    AppLogger.log("---- S3ReadCallback: onClose()");
                    mFileReader.dispose();
                }

                @Override
                public void onError(int code) {
                    AppLogger.log(
                            "---- S3ReadCallback: Error %s during reading of file %s",
                            SftpOptions.Companion.getErrorByCode(code),
                            mAbsSourcePath
                    );
                }

                @Override
                public void onSuccess() {
                    AppLogger.log("---- S3ReadCallback: File was read");
                }
            };
        } else {
            AppLogger.log("---- S3ReadCallback: Callback exist already");
            return mReadCallback;
        }
    }

    /**
     * Write callback for S3FileWriter; completion is reported in onSuccess, not in onClose.
     */
    private IWriteFileCallback getS3WriteFileCallback() {
        if (mWriteCallback == null) {
            return new IWriteFileCallback() {
                @Override
                public FilePart onNextPart() {
                    AppLogger.log("---- S3WriteCallback: onNextPart()");
                    return null;
                }

                @Override
                public void onFilePartDone() {
                    AppLogger.log("---- S3WriteCallback: FilePart was written");
                }

                @Override
                public void onError(int code) {
                    AppLogger.log(
                            "---- S3WriteCallback: Error %s during writing of file %s",
                            SftpOptions.Companion.getErrorByCode(code),
                            mAbsSourcePath
                    );
                }

                @Override
                public void onSuccess() {
                    AppLogger.log("---- S3WriteCallback: File was successful written");
                    mWritingIsFinished = true;
                    mSftpSessionActionListener.onFileTransferred(mDirection, mIsLastFile);
                }

                @Override
                public void onClose() {
                    mFileWriter.dispose();
                }
            };
        } else {
            AppLogger.log("---- S3WriteCallback: Callback exist already");
            return mWriteCallback;
        }
    }

    /**
     * Queue-backed write callback. The writer pulls parts through onNextPart, and each finished
     * part may release a paused reader and then restarts the writer.
     */
    private IWriteFileCallback getWriteCallback() {
        if (mWriteCallback == null) {
            return new IWriteFileCallback() {
                @Override
                public FilePart onNextPart() {
                    // Three outcomes. An empty queue while the download continues idles the writer
                    // and returns an empty non-last part. A queued part is counted toward progress
                    // by its byte length and copied into a fresh FilePart. An empty queue after
                    // the download returns an empty last part that ends the file.
                    FilePart part = mParts.poll();
                    if (part == null && !mFileWasDownloaded) {
                        // Cleared so that the next incoming part in a read callback starts the
                        // writer again.
                        mIsWriting = false;
                        mFileWriter.suspend();
                        return new FilePart(new byte[0], false);
                    }
                    if (part != null) {
                        mSftpProgressMonitor.onProgress(part.getData().length);
                        return new FilePart(part.getData(), part.isLastPart());
                    }
                    return new FilePart(new byte[0], true);
                }

                @Override
                public void onFilePartDone() {
                    AppLogger.log("---- RemoteWriteCallback: FilePart was written");
                    // Restarts a suspended reader once the queue falls below the threshold, unless
                    // the download has finished. Example: with the threshold down to 10 and 9
                    // parts queued, the reader restarts and the threshold becomes 11.
                    if (mParts.size() < currentCapacity
                            && !mFileWasDownloaded && mReaderIsPaused) {
                        mFileReader.start();
                        if (currentCapacity <= MIN_QUEUE_CAPACITY) {
                            currentCapacity++;
                        }
                    }
                    // Suspending and then starting makes the writer request the next part through
                    // onNextPart.
                    mFileWriter.suspend();
                    mFileWriter.start();
                }

                @Override
                public void onError(int code) {
                    AppLogger.log(
                            "---- RemoteWriteCallback: Error %s during writing of file %s",
                            SftpOptions.Companion.getErrorByCode(code),
                            mAbsSourcePath
                    );
                    // Failures from the session writer reach the listener; the local and S3 write
                    // callbacks only log theirs.
                    mSftpSessionActionListener.onError(code);
                }

                @Override
                public void onSuccess() {
                    AppLogger.log("---- RemoteWriteCallback: File was successful written");
                    mWritingIsFinished = true;
                }

                // This write callback reports completion on close rather than in onSuccess.
                @Override
                public void onClose() {
                    AppLogger.log("---- RemoteWriteCallback: onClose()");
                    mSftpSessionActionListener.onFileTransferred(mDirection, mIsLastFile);
                    mFileWriter.dispose();
                }
            };
        }
        AppLogger.log("---- RemoteWriteCallback: Callback exist already");
        return mWriteCallback;
    }


    /**
     * Discards anything already queued, loads the given parts in order, and starts the writer
     * directly without touching mIsWriting.
     */
    public void addAllParts(List<FilePart> filePartList) {
        mParts.clear();
        for (FilePart part: filePartList) {
            mParts.offer(part);
        }
        mFileWriter.start();
    }

    public int getDirection() {
        return mDirection;
    }

    /**
     * Returns the live queue, not a copy. If its head part is marked last, end of file is recorded
     * before returning.
     */
    public Queue<FilePart> getPartsQueue() {
        if (mParts.size() != 0 && mParts.peek().isLastPart()) {
            mEndOfFile = true;
        }
        return mParts;
    }

    public boolean isEndOfFile() {
        return mEndOfFile;
    }

    /**
     * A LinkedList is unbounded, so the offer always succeeds; the threshold only pauses the
     * reader. Example: at threshold 64, the 64th queued part suspends the reader and lowers the
     * threshold to 63. Each later fill then pauses one part earlier, down to 10.
     */
    public void savePartToQueue(FilePart part) {
        AppLogger.log("---- Saving part to queue");
        mParts.offer(part);
        if (mParts.size() >= currentCapacity) {
            mFileReader.suspend();
            mReaderIsPaused = true;
            if (currentCapacity > MIN_QUEUE_CAPACITY) {
                currentCapacity--;
            }
        }
    }

    /**
     * Forwards a byte count straight to the progress listener, for readers or writers that track
     * progress themselves.
     */
    public void setTransferProgress(long progress) {
        mSftpProgressMonitor.onProgress(progress);
    }

    public void setWaitingOfReader(boolean waitingOfReader) {
        mWaitingOfReader = waitingOfReader;
    }

    public void setWriting(boolean isWriting) {
        mIsWriting = isWriting;
    }

    /**
     * Direction 3 without a reader and writer means source and destination share path and root;
     * this is reported as error code 0.
     */
    public void startTransfer() {
        if (mDirection == 3) {
            if (mFileReader == null || mFileWriter == null) {
                mSftpSessionActionListener.onError(0);
            } else {
                mFileReader.start();
            }
        } else {
            // A direction 1 copy onto the same full path on the same host counts as already
            // transferred, and no reading happens.
            if (mFullSourcePath.equals(mDestinationPath)
                    && mDirection == 1
                    && mSourceHost.equals(mDestinationHost)) {
                mSftpSessionActionListener.onFileTransferred(mDirection, mIsLastFile);
            } else {
                mFileReader.start();
            }
        }
    }

    /**
     * Only the first call closes anything; later calls just increment the counter. A null reader
     * or writer, as with an unhandled direction code, is skipped.
     */
    public void stopTransfer() {
        mCloseCounter++;
        if (mCloseCounter == 1) {
            if (!mIsReaderAlreadyClose && mFileReader != null) {
                mFileReader.close();
            }
            if (mFileWriter != null) {
                mFileWriter.close();
            }
        }
    }
}
