/*
 * Writes parts from a shared SftpFileTransfer queue into a new file in a local document tree. The
 * constructor rebuilds the tree path of the target directory, creates the destination document and
 * opens it through the content resolver in truncating read-write mode. start drains the queue one
 * part at a time, counting each part's bytes as progress, and ends with onSuccess on the last part
 * or at end of file. If the queue runs dry first, it marks the transfer as waiting for the reader
 * and no longer writing, then returns.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.net.Uri;
import android.text.TextUtils;

import com.valmenex.termius.libtermius.sftp.FilePart;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.server.auditor.ssh.client.app.ServiceLocator;

import java.io.IOException;
import java.io.OutputStream;

import androidx.documentfile.provider.DocumentFile;

public class LocalFileWriter implements IFileStreamController {

    private static final String pathSplitter = "/";
    private static final String mimeType = "*/*";

    private DocumentFile root;
    private OutputStream mFileOutputStream;
    private IWriteFileCallback mWriteCallback;
    private boolean mIsSuspended = false;
    private SftpFileTransfer mSftpFileTransfer;
    private Uri transferFileUri;

    private String currentPath;

    /**
     * Content resolver mode "rwt" opens for read and write and truncates existing content.
     */
    private static final String rwtMode = "rwt";


    public LocalFileWriter(DocumentFile currentDirectory, String fileName, SftpFileTransfer sftpFileTransfer, IWriteFileCallback writeCallback) {
        mWriteCallback = writeCallback;
        mSftpFileTransfer = sftpFileTransfer;
        root = currentDirectory;
        // This must run before prepareDocumentFileFromPath, which strips this prefix from the
        // incoming path.
        currentPath = restoreCurrentPath(root);

        DocumentFile file = prepareDocumentFileFromPath(fileName);
        // The URI is kept so callers can fetch it later through getTransferFileUri.
        transferFileUri = file.getUri();
        try {
            mFileOutputStream = ServiceLocator.getInstance().getContentResolver().openOutputStream(file.getUri(), rwtMode);
        } catch (IOException e) {
            // On failure, onError(2) is sent and the output stream stays null.
            mWriteCallback.onError(2);
        }
    }

    private DocumentFile prepareDocumentFileFromPath(String path) {
        // Turns an absolute path into one relative to root. With currentPath "/Download", the path
        // "/Download/a.txt" becomes "/a.txt", whose segments are "" and "a.txt".
        if (path.startsWith(currentPath)) {
            path = path.substring(currentPath.length());
        }
        String[] files = path.split(pathSplitter);
        DocumentFile workingFile = root;

        for (String name : files) {
            if (!TextUtils.isEmpty(name)) {
                DocumentFile[] currentFiles = workingFile.listFiles();
                for (DocumentFile currentFile : currentFiles) {
                    String fileName = currentFile.getName();
                    if (fileName != null && fileName.equals(name)) {
                        workingFile = currentFile;
                        break;
                    }
                }
            }
        }

        // Creates the final path segment as a new document in the directory reached. If createFile
        // returns null, the working file itself is used as the target.
        DocumentFile resultFile = workingFile.createFile(mimeType, files[files.length - 1]);
        if (resultFile == null) {
            resultFile = workingFile;
        }
        return resultFile;
    }

    /**
     * Climbs parent links from the directory, prepending each name except the topmost parent's,
     * then adds a leading slash. A directory named Download directly under the tree root gives
     * "/Download".
     */
    private String restoreCurrentPath(DocumentFile currentDirectory) {
        StringBuilder currentPath = new StringBuilder();
        DocumentFile workingFile = currentDirectory;
        while (workingFile.getParentFile() != null) {
            currentPath.insert(0, workingFile.getName());
            workingFile = workingFile.getParentFile();
        }
        currentPath.insert(0, pathSplitter);
        return currentPath.toString();
    }

    /**
     * Writes one part per call and recurses for the next. When the queue is empty, it either
     * finishes, if the transfer has hit end of file, or flags waiting-for-reader, clears writing
     * and returns; only start calls it again.
     */
    private void writePartsToFile() {
        if (mSftpFileTransfer.getPartsQueue().size() == 0) {
            if (mSftpFileTransfer.isEndOfFile()) {
                mWriteCallback.onSuccess();
            } else {
                mSftpFileTransfer.setWaitingOfReader(true);
                mSftpFileTransfer.setWriting(false);
            }
        } else {
            FilePart part = mSftpFileTransfer.getPartsQueue().poll();
            if (part != null) {
                try {
                    byte[] data = part.getData();
                    mFileOutputStream.write(data);
                    // Progress grows by the byte length of each part written.
                    mSftpFileTransfer.setTransferProgress(data.length);

                    if (part.isLastPart()) {
                        // The stream is closed before onSuccess only when the part itself is
                        // marked last.
                        mFileOutputStream.close();
                        mWriteCallback.onSuccess();
                    } else {
                        writePartsToFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // poll returning null is handled the same way as an empty queue.
                if (mSftpFileTransfer.isEndOfFile()) {
                    mWriteCallback.onSuccess();
                } else {
                    mSftpFileTransfer.setWaitingOfReader(true);
                    mSftpFileTransfer.setWriting(false);
                }
            }
        }
    }

    @Override
    public void close() {
        mWriteCallback.onClose();
    }

    @Override
    public void dispose() {

    }

    public Uri getTransferFileUri() {
        return transferFileUri;
    }

    @Override
    public void start() {
        mIsSuspended = false;
        // Starts the drain on the calling thread.
        writePartsToFile();
    }

    @Override
    public void suspend() {
        mIsSuspended = true;
    }

}
