/*
 * Streams a local document tree file to a read callback in parts of up to 64 KB. The constructor
 * resolves the name against the given directory and opens an input stream through the content
 * resolver. start launches a worker thread that reads one part and hands it to the callback, and
 * each worker starts the next one until the last part is sent or suspend has set the pause flag.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.text.TextUtils;

import com.valmenex.termius.libtermius.sftp.FilePart;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.terminal.utils.TerminalLog;
import com.server.auditor.ssh.client.app.ServiceLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import androidx.documentfile.provider.DocumentFile;

public class LocalFileReader implements IFileStreamController {

    private static final String pathSplitter = "/";

    private DocumentFile root;

    private InputStream mFileInputStream;
    private IReadFileCallback mReadCallback;
    /**
     * 64 * 1024 = 65536 bytes per part.
     */
    private final int PART_SIZE = 64 * 1024; // 64KB
    private boolean mIsPaused = false;

    private Thread readThread;

    private class LocalFileReaderThread extends Thread {

        @Override
        public void run() {
            try {
                byte[] buffer = new byte[PART_SIZE]; // 64KB
                int total = 0;
                int count = 0;
                // read may return fewer bytes than asked, so the loop keeps filling until the
                // buffer is full or the stream ends. For a 100 KB file, the first part is 65536
                // bytes, and the second holds 34304 bytes and ends on -1.
                while (total < PART_SIZE
                        && (count = mFileInputStream.read(buffer, total, PART_SIZE - total)) != -1) {
                    total += count;
                }
                // A short final read is trimmed so the part holds only real data.
                if (total < PART_SIZE) {
                    buffer = Arrays.copyOf(buffer, total);
                }
                // The last part is only the one whose final read hit -1. For a file of exactly
                // 65536 bytes, the loop stops on the size check, so a second pass sends an empty
                // last part.
                boolean isLastPart = count == -1;
                FilePart part = new FilePart(buffer, isLastPart);

                mReadCallback.onFilePart(part);

                // Each part starts a new thread for the next; a pause set while the callback runs
                // stops the chain after this part.
                if (!isLastPart && !mIsPaused) {
                    readFile();
                }

            } catch (IOException e) {
                TerminalLog.ErrorReporter.logException(e);
            }
        }

    }

    public LocalFileReader(DocumentFile currentDirectory, String fileName, IReadFileCallback callback) {
        mReadCallback = callback;
        root = currentDirectory;
        DocumentFile file = prepareDocumentFileFromPath(fileName);
        try {
            // If the name cannot be resolved to an existing file, onError(3) is sent and no stream
            // is opened; an IOException while opening sends onError(2).
            if (file.exists()) {
                mFileInputStream = ServiceLocator.getInstance().getContentResolver().openInputStream(file.getUri());
            } else {
                mReadCallback.onError(3);
            }
        } catch (IOException e) {
            mReadCallback.onError(2);
        }
    }

    @Override
    public void close() {
        mReadCallback.onClose();
    }

    @Override
    public void dispose() {

    }

    /**
     * Walks the path one segment at a time from root, skipping empty segments from leading or
     * doubled slashes. A segment with no matching child leaves the working file where it is, so
     * later segments are looked up in the last directory matched.
     */
    private DocumentFile prepareDocumentFileFromPath(String path) {
        String[] names = path.split(pathSplitter);
        DocumentFile workingFile = root;
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                DocumentFile[] files = workingFile.listFiles();
                for (DocumentFile currentFile : files) {
                    String fileName = currentFile.getName();
                    if (fileName != null && fileName.equals(name)) {
                        workingFile = currentFile;
                        break;
                    }
                }
            }
        }
        return workingFile;
    }

    private void readFile() {
        readThread = new LocalFileReaderThread();
        readThread.start();
    }

    @Override
    public void start() {
        // Clearing the flag before starting a thread lets reading carry on from the stream's
        // current position after suspend.
        mIsPaused = false;
        readFile();
    }

    @Override
    public void suspend() {
        // Only sets the flag; a worker that is already running still delivers its current part.
        mIsPaused = true;
    }

}
