/*
 * Runs a local shell in a pseudo-terminal and feeds its output to the stream given by
 * setOutputStream. The constructor only builds a Handler, a reader thread and a waiter thread.
 * connect spawns the process through PtyProcessHelper, opens streams on the PTY descriptor, and
 * starts a 200 ms poll timer and both threads. When the reader hits end of stream or the waiter
 * sees the process exit, it sends a Handler message that runs disconnect, which tears everything
 * down. Both threads are made once, and a Thread can start only once, so an instance supports a
 * single connect.
 */
package app.terminal.pty;

import android.os.Handler;
import android.os.Message;

import com.valmenex.terminal.transport.local.shell.PtyProcessHelper;
import com.valmenex.terminal.utils.StreamUtils;
import com.valmenex.terminal.utils.logging.ErrorReporter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.OsType;
import app.terminal.type.TerminalType;
import app.terminal.type.TransportType;

public class PtyTerminalSession extends TerminalSessionBase {
    private SessionLogger logger;
    private String interpreterName;
    private String[] arguments;
    private List<String> environment;
    private Timer pollTimer = new Timer();
    private FileDescriptor ptyFileDescriptor;
    private int processId;
    private Handler handler;
    private InputStream ptyInput;
    private OutputStream ptyOutput;
    private Thread readerThread;
    private volatile boolean running;
    private volatile boolean connected;
    private Thread waitThread;
    /**
     * Receives everything read from the PTY; it must be set before the shell produces output,
     * since copyStream writes each chunk straight into it.
     */
    private OutputStream outputStream = null;
    private FileStreamCallback streamListener;

    /**
     * environment must be a mutable list, because connect appends TERM and PATH to it. The Handler
     * is created here, so construction must happen on a thread with a Looper.
     */
    public PtyTerminalSession(TransportType type, String shellBin, String[] shellArg, List<String> environment, FileStreamCallback streamListener) {
        super(type);
        if (null == shellBin || null == shellArg) {
            throw new NullPointerException("Interpreter name or arguments can not be null!");
        }

        this.interpreterName = shellBin;
        this.arguments = shellArg;
        this.environment = environment;
        this.streamListener = streamListener;
        logger = new SessionLogger();
        makeAnswerThread();
        createWaitThread();
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    private void pumpInput() {
        try {
            copyStream(ptyInput);
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Blocks until the child exits, then sends message 0, which makes the Handler run disconnect.
     */
    private void waitForExit() {
        PtyProcessHelper.waitFor(processId);
        handler.sendEmptyMessage(0);
    }

    private void createWaitThread() {
        waitThread = new Thread(this::waitForExit);
    }

    private void copyStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[32768];
        while (true) {
            // running is checked only before each read, so clearing it does not stop a read
            // already waiting for data.
            if (!running) {
                return;
            }

            // The pid and the descriptor are both cleared only at the end of disconnect; this
            // routes that case to disconnect too, where the isConnected guard makes it a no-op.
            if (processId <= 0 && null == ptyFileDescriptor) {
                handler.sendEmptyMessage(0);
                return;
            }

            int bytesRead = inputStream.read(buffer, 0, buffer.length);

            // -1 means end of stream, so the session is asked to disconnect.
            if (bytesRead < 0) {
                handler.sendEmptyMessage(0);
                break;
            }

            if (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                outputStream.flush();
            }
        }
    }

    private void makeAnswerThread() {
        // Every message, whatever its value, runs disconnect on the Handler's thread; failures are
        // logged rather than thrown.
        handler = new Handler() {
            @Override
            public void handleMessage(Message move) {
                try {
                    PtyTerminalSession.this.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.INSTANCE.logException(e);
                }
            }
        };

        readerThread = new Thread(this::pumpInput);
    }

    private void startDisconnectWatch() {
        // Every 200 ms, starting at once, checks for an invalid pid or descriptor; the first such
        // run cancels this task and the timer, then reports disconnection 1000 ms later via the
        // Handler, without running disconnect.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (processId <= 0 || null == ptyFileDescriptor) {
                    this.cancel();

                    if (null != pollTimer) {
                        pollTimer.cancel();
                        pollTimer.purge();
                        pollTimer = null;
                    }

                    handler.postDelayed(this::notifyDisconnected, 1000);
                }

            }

            private void notifyDisconnected() {
                PtyTerminalSession.this.notifyOnDisconnected();
            }
        }, 0, 200);
    }

    @Override
    public void connect() throws Exception {
        int[] procId = new int[1];
        // TERM comes from the session's terminal type and PATH from this app's own environment.
        environment.add("TERM=" + getTerminalSessionType().asValue());
        environment.add("PATH=" + System.getenv("PATH"));
        String[] env = new String[environment.size()];
        env = environment.toArray(env);
        if (!fileExists(interpreterName)) {
            notifyOnFail(new FileNotFoundException("Binary file is not exist"));
            return;
        }

        // Initial size, set directly because resizeImpl applies sizes only once connected is true,
        // which happens later.
        int width = 40;
        int height = 60;
        int pixelWidth = 1000;
        int pixelHeight = 1400;

        this.ptyFileDescriptor = PtyProcessHelper.createSubprocess(interpreterName, arguments, env, procId);
        PtyProcessHelper.setPtyWindowSize(ptyFileDescriptor, width, height, pixelWidth, pixelHeight);

        processId = procId[0];

        // A non-positive pid or a null descriptor means the spawn failed; failure is reported and
        // no thread or timer is started.
        if (processId <= 0 || null == ptyFileDescriptor) {
            notifyOnFail(new IllegalStateException("Process can not be launched, it seems something going bad"));
            return;
        }

        ptyInput = new FileInputStream(ptyFileDescriptor);
        ptyOutput = new FileOutputStream(ptyFileDescriptor);

        if (null != streamListener) {
            streamListener.onOutputStreamReady((FileOutputStream) ptyOutput);
        }

        startDisconnectWatch();

        // running must be true before the reader starts, or its loop returns at once; connected,
        // set after, gates write and resize.
        running = true;
        readerThread.start();
        connected = true;

        waitThread.start();

        notifyOnConnected();
        notifyOnMetadata();
    }

    @Override
    public void disconnect() throws Exception {
        // The reader, the waiter and the caller can each end up here; only the first call tears
        // down, because connected is cleared below.
        if (!isConnected()) {
            return;
        }

        PtyProcessHelper.hangupProcessGroup(processId);

        // Also closes the caller's stream from setOutputStream, not only the PTY streams.
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReporter.INSTANCE.logException(e);
            }
        }

        running = false;
        readerThread.interrupt();

        StreamUtils.closeInput(ptyInput);
        StreamUtils.flushAndClose(ptyOutput);

        PtyProcessHelper.close(ptyFileDescriptor);

        waitThread.interrupt();
        connected = false;

        if (null != pollTimer) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }

        if (null != handler) {
            // Drops queued exit messages and the poll task's delayed disconnect notice.
            handler.removeCallbacksAndMessages(null);
        }

        processId = 0;
        ptyFileDescriptor = null;

        notifyOnDisconnected();
    }

    @Override
    public List<String> getHistoryCommands() {
        return new ArrayList<String>();
    }

    @Override
    public SessionLogger getLogger() {
        return logger;
    }

    @Override
    public OsType getOSType() {
        return OsType.Android;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    protected boolean resizeImpl(int width, int height, int widthPixel, int heightPixel) {
        // Ignored until connect has succeeded, yet true is returned either way.
        if (connected) {
            PtyProcessHelper.setPtyWindowSize(ptyFileDescriptor, width, height, widthPixel, heightPixel);
        }
        return true;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void setOutputStream(OutputStream stream) {
        this.outputStream = stream;
    }

    @Override
    public void write(byte[] data) {
        // Data written while disconnected is dropped; a write failure is logged and reported
        // through notifyOnFail, but the session stays connected.
        if (connected) {
            try {
                ptyOutput.write(data);
                ptyOutput.flush();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReporter.INSTANCE.logException(e);
                notifyOnFail(e);
            }
        }
    }

    /**
     * TERM is read only in connect, so a type change here does not reach a shell that is already
     * running.
     */
    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType terminalType) {

    }
}
