/*
 * Stand-in for libtermius' sftp.Sftp (the native libtermius is not here): an SFTP session,
 * handed to ISftpOptions.onReady. Each request runs on the session's own thread and answers
 * through its callback; hands on to Apache MINA sshd's SftpClient. Error codes are the SFTP
 * status codes (SftpOptions names them).
 */
package com.valmenex.termius.libtermius.sftp;

import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.common.SftpConstants;
import org.apache.sshd.sftp.common.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Sftp {
    private static final int PART_SIZE = 32 * 1024;

    private final SftpClient mClient;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sftp");
        thread.setDaemon(true);
        return thread;
    });

    public Sftp(SftpClient client) {
        mClient = client;
    }

    private interface Request {
        void run() throws IOException;
    }

    private void submit(Request request, java.util.function.IntConsumer onError) {
        mExecutor.execute(() -> {
            try {
                request.run();
            } catch (IOException e) {
                onError.accept(errorCode(e));
            }
        });
    }

    static int errorCode(IOException e) {
        if (e instanceof SftpException) {
            return ((SftpException) e).getStatus();
        }
        return mClientClosed(e) ? SftpConstants.SSH_FX_CONNECTION_LOST : SftpConstants.SSH_FX_FAILURE;
    }

    private static boolean mClientClosed(IOException e) {
        return e instanceof java.nio.channels.ClosedChannelException
                || e instanceof org.apache.sshd.common.SshException;
    }

    public void realPath(String path, IReadLinkCallback callback) {
        submit(() -> callback.onSuccess(mClient.canonicalPath(path.isEmpty() ? "." : path)), callback::onError);
    }

    public void readLink(String path, IReadLinkCallback callback) {
        submit(() -> callback.onSuccess(mClient.readLink(path)), callback::onError);
    }

    public void listDir(String path, IListDirCallback callback) {
        submit(() -> {
            List<DirEntry> entries = new ArrayList<>();
            for (SftpClient.DirEntry entry : mClient.readDir(path)) {
                entries.add(new DirEntry(entry.getFilename(), entry.getLongFilename(), toAttributes(entry.getAttributes())));
            }
            callback.onSuccess(entries.toArray(new DirEntry[0]));
        }, callback::onError);
    }

    public void stat(String path, IStatCallback callback) {
        submit(() -> callback.onSuccess(toAttributes(mClient.stat(path))), callback::onError);
    }

    public void lstat(String path, IStatCallback callback) {
        submit(() -> callback.onSuccess(toAttributes(mClient.lstat(path))), callback::onError);
    }

    public void rename(String oldPath, String newPath, IGeneralCallback callback) {
        submit(() -> {
            mClient.rename(oldPath, newPath);
            callback.onSuccess();
        }, callback::onError);
    }

    public void mkdir(String path, IGeneralCallback callback) {
        submit(() -> {
            mClient.mkdir(path);
            callback.onSuccess();
        }, callback::onError);
    }

    public void rmdir(String path, IGeneralCallback callback) {
        submit(() -> {
            mClient.rmdir(path);
            callback.onSuccess();
        }, callback::onError);
    }

    public void unlink(String path, IGeneralCallback callback) {
        submit(() -> {
            mClient.remove(path);
            callback.onSuccess();
        }, callback::onError);
    }

    public void chmod(String path, int mode, IGeneralCallback callback) {
        submit(() -> {
            SftpClient.Attributes attributes = new SftpClient.Attributes();
            attributes.setPermissions(mode);
            mClient.setStat(path, attributes);
            callback.onSuccess();
        }, callback::onError);
    }

    /** A reader of the remote file; it sends the parts once started. */
    public IFileStreamController readFile(String path, IReadFileCallback callback) {
        return new Reader(path, callback);
    }

    /**
     * A writer of the remote file, written anew; once started it takes the parts from the callback.
     * mode: the permissions the caller asks for a new file (MINA's client cannot give them at open: the server's
     * default applies).
     */
    public IFileStreamController writeFile(String path, int mode, IWriteFileCallback callback) {
        return new Writer(path, callback);
    }

    public void close() {
        mExecutor.shutdown();
        try {
            mClient.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    static FileAttributes toAttributes(SftpClient.Attributes attributes) {
        int type;
        if (attributes.isDirectory()) {
            type = FileAttributes.TYPE_DIRECTORY;
        } else if (attributes.isSymbolicLink()) {
            type = FileAttributes.TYPE_SYMLINK;
        } else if (attributes.isRegularFile()) {
            type = FileAttributes.TYPE_REGULAR;
        } else {
            switch (attributes.getPermissions() & SftpConstants.S_IFMT) {
                case SftpConstants.S_IFCHR: type = FileAttributes.TYPE_CHAR_DEVICE; break;
                case SftpConstants.S_IFBLK: type = FileAttributes.TYPE_BLOCK_DEVICE; break;
                case SftpConstants.S_IFIFO: type = FileAttributes.TYPE_FIFO; break;
                case SftpConstants.S_IFSOCK: type = FileAttributes.TYPE_SOCKET; break;
                default: type = FileAttributes.TYPE_UNKNOWN; break;
            }
        }
        long modified = attributes.getModifyTime() != null ? attributes.getModifyTime().toMillis() / 1000 : 0;
        return new FileAttributes(type, attributes.getSize(), attributes.getPermissions() & 07777,
                attributes.getUserId(), attributes.getGroupId(), modified);
    }

    /** Runs a stream's loop on the session's thread while it is started. */
    private abstract class Stream implements IFileStreamController {
        private boolean mRunning;
        private boolean mSuspended = true;
        protected boolean mFinished;

        @Override
        public synchronized void start() {
            mSuspended = false;
            if (!mRunning && !mFinished) {
                mRunning = true;
                mExecutor.execute(this::loop);
            }
        }

        @Override
        public synchronized void suspend() {
            mSuspended = true;
        }

        protected synchronized boolean goOn() {
            if (mSuspended || mFinished) {
                mRunning = false;
                return false;
            }
            return true;
        }

        protected synchronized void finish() {
            mFinished = true;
            mRunning = false;
        }

        private void loop() {
            try {
                while (goOn()) {
                    step();
                }
            } catch (IOException e) {
                finish();
                onError(errorCode(e));
            }
        }

        protected abstract void step() throws IOException;

        protected abstract void onClose();

        /** The remote file's stream, once opened. */
        protected abstract java.io.Closeable stream();

        @Override
        public void close() {
            finish();
            onClose();
        }

        @Override
        public void dispose() {
            finish();
            java.io.Closeable stream = stream();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        protected abstract void onError(int code);
    }

    private final class Reader extends Stream {
        private final String mPath;
        private final IReadFileCallback mCallback;
        private InputStream mInput;

        Reader(String path, IReadFileCallback callback) {
            mPath = path;
            mCallback = callback;
        }

        @Override
        protected void step() throws IOException {
            if (mInput == null) {
                mInput = mClient.read(mPath);
            }
            byte[] buffer = new byte[PART_SIZE];
            int count = 0;
            int read;
            while (count < buffer.length && (read = mInput.read(buffer, count, buffer.length - count)) != -1) {
                count += read;
            }
            boolean last = count < buffer.length;
            byte[] data = java.util.Arrays.copyOf(buffer, count);
            if (last) {
                finish();
                mInput.close();
            }
            mCallback.onFilePart(new FilePart(data, last));
            if (last) {
                mCallback.onSuccess();
            }
        }

        @Override
        protected void onError(int code) {
            mCallback.onError(code);
        }

        @Override
        protected void onClose() {
            mCallback.onClose();
        }

        @Override
        protected java.io.Closeable stream() {
            return mInput;
        }
    }

    private final class Writer extends Stream {
        private final String mPath;
        private final IWriteFileCallback mCallback;
        private OutputStream mOutput;

        Writer(String path, IWriteFileCallback callback) {
            mPath = path;
            mCallback = callback;
        }

        @Override
        protected void step() throws IOException {
            if (mOutput == null) {
                mOutput = mClient.write(mPath, SftpClient.OpenMode.Write, SftpClient.OpenMode.Create, SftpClient.OpenMode.Truncate);
            }
            FilePart part = mCallback.onNextPart();
            if (part == null) {
                suspend();
                return;
            }
            if (part.getData().length == 0 && !part.isLastPart()) {
                // nothing yet: the caller has suspended the writer itself and starts it again with the next part
                return;
            }
            mOutput.write(part.getData());
            if (part.isLastPart()) {
                finish();
                mOutput.close();
                mCallback.onSuccess();
                // the written file is closed: the caller ends the transfer there
                onClose();
            } else {
                mCallback.onFilePartDone();
            }
        }

        @Override
        protected void onError(int code) {
            mCallback.onError(code);
        }

        @Override
        protected void onClose() {
            mCallback.onClose();
        }

        @Override
        protected java.io.Closeable stream() {
            return mOutput;
        }
    }
}
