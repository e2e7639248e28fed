/*
 * Wraps one libtermius SshClient and its SshOptions. SshOptions learns of this object at
 * construction and calls back onConnected and onDisconnected; the SFTP options built here report
 * to onError and onSftpReady. On connect, onConnected opens the first of shell, SFTP or port
 * forwarding that has options set. Exec commands run only when none of those is set. Exec commands
 * pass through a queue and a running counter, and meta-data listeners fire once the counter is
 * zero and the queue is empty. The OS, shell and history fields are volatile, so readers on other
 * threads see the latest values set.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.terminal.transport.ssh.listeners.ClientStateListener;
import com.valmenex.terminal.transport.ssh.session.type.ShellType;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IGeneralCallback;
import com.valmenex.termius.libtermius.sftp.IListDirCallback;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IReadLinkCallback;
import com.valmenex.termius.libtermius.sftp.IStatCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.sftp.Sftp;
import com.valmenex.termius.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.PortForwardingOptions;
import com.valmenex.termius.libtermius.wrappers.options.SftpOptions;
import com.valmenex.termius.libtermius.wrappers.options.ShellOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.termius.libtermius.wrappers.sftp.OnSftpStateChanged;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.terminal.session3.SessionLogger;
import app.terminal.type.OsType;

/**
 * One SSH connection of the app over libtermius' SshClient: it connects with the SshOptions and,
 * once connected, opens what it was given (a shell, SFTP, a port forwarding) and runs its exec
 * commands (OS, shell and history detection), keeping what they find.
 */
public class LibTermiusSshClient {

    /** Told of the result of each exec command run; the answer says whether it was taken. */
    public interface OnExecCommandResultListener {
        boolean onResult(String result);
    }

    /** Told once the queued exec commands have run. */
    public interface OnMetaDataListener {
        void onMetaData();
    }

    private final SshClient mSshClient;
    private final SshOptions mSshOptions;
    /**
     * The session's own log of connection steps and errors, handed out by getLogger.
     */
    private final SessionLogger mLogger = new SessionLogger();

    private ShellOptions mShellOptions;
    private SftpOptions mSftpOptions;
    private PortForwardingOptions mPortForwardingOptions;
    private Sftp mSftp;
    private OnSftpStateChanged mOnSftpStateChanged;
    private OnExecCommandResultListener mOnExecCommandResultListener;

    /**
     * This list's lock also guards mMetaDataListeners and mRunningCommands: every read or change
     * of those three happens inside synchronized on this list.
     */
    private final LinkedList<ExecCommand> mExecCommandsQueue = new LinkedList<>();
    private final List<OnMetaDataListener> mMetaDataListeners = new ArrayList<>();
    /**
     * Counts commands started but not yet answered, alternatives included, so it reaches zero only
     * after the last one ends.
     */
    private int mRunningCommands = 0;

    private volatile OsType mOSType = OsType.Unknown;
    private volatile ShellType mShellType = ShellType.unknown;
    private volatile List<String> mHistoryCommands = Collections.emptyList();
    private volatile boolean mIsConnected = false;

    public LibTermiusSshClient(SshOptions sshOptions) {
        mSshOptions = sshOptions;
        // SshOptions must know this client before connect so that its callbacks reach onConnected
        // and onDisconnected.
        mSshOptions.setOptionsListener(this);
        mSshClient = new SshClient();
    }

    public void connect() {
        mLogger.log("Connecting to " + mSshOptions.getHost() + ":" + mSshOptions.getPort());
        mSshClient.connect(mSshOptions);
    }

    public void close() {
        // Marked disconnected first, so isConnected already reads false while the SFTP channel and
        // the client shut down.
        mIsConnected = false;
        if (mSftp != null) {
            mSftp.close();
        }
        mSshClient.close();
    }

    public void dispose() {
        mSshClient.dispose();
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /** Called by SshOptions once authenticated: opens the channel this client was made for. */
    public void onConnected() {
        mIsConnected = true;
        mLogger.log("Connected");
        // Only one kind of channel opens. For example, with both shell and SFTP options set, only
        // the shell opens.
        if (mShellOptions != null) {
            mSshClient.shell(mShellOptions);
        } else if (mSftpOptions != null) {
            mSshClient.sftp(mSftpOptions);
        } else if (mPortForwardingOptions != null) {
            mSshClient.portForwarding(mPortForwardingOptions.getRuleType(), mPortForwardingOptions);
        } else {
            // With no channel to open, the queued exec commands run at once.
            runExecCommands();
        }
    }

    public void onDisconnected() {
        mIsConnected = false;
        mLogger.log("Disconnected");
    }

    /** SFTP channel errors (SftpOptions). */
    public void onError(int errorNumber, int errorCode, String errorMessage) {
        // A null message is logged with the error number instead.
        mLogger.logError(errorMessage != null ? errorMessage : "SFTP error " + errorNumber);
        if (mOnSftpStateChanged != null) {
            mOnSftpStateChanged.onFailed();
        }
    }

    public void onSftpReady(Sftp sftp) {
        // Kept so the SFTP requests below can reach the channel; until it is set they answer
        // SFTP_NO_CONNECTION.
        mSftp = sftp;
        if (mOnSftpStateChanged != null) {
            mOnSftpStateChanged.onReady();
        }
    }

    /* ---- exec commands ---- */

    public void setExecCommandsQueue(List<ExecCommand> commands) {
        // Replaces any commands not yet started; commands already running are not affected.
        synchronized (mExecCommandsQueue) {
            mExecCommandsQueue.clear();
            mExecCommandsQueue.addAll(commands);
        }
    }

    /** Runs the queued commands that have not run yet, one after another. */
    public void runExecCommands() {
        List<ExecCommand> commands;
        synchronized (mExecCommandsQueue) {
            // The queue is copied and cleared, and the counter raised by the whole batch, all
            // under the lock and before any command starts. A fast answer therefore cannot drop
            // the counter to zero and fire listeners in the middle of the batch. For example, with
            // 3 queued commands the counter goes from 0 to 3, each answer lowers it, and listeners
            // fire on the third answer.
            commands = new ArrayList<>(mExecCommandsQueue);
            mExecCommandsQueue.clear();
            mRunningCommands += commands.size();
        }
        for (ExecCommand command : commands) {
            runExecCommand(command);
        }
        // With an empty batch and nothing running, this fires any waiting listeners at once.
        notifyMetaDataIfDone();
    }

    /** Runs the queued commands and tells the listener once all of them have answered. */
    public void requestMetaData(OnMetaDataListener listener) {
        synchronized (mExecCommandsQueue) {
            // The listener is added before the run, so a batch that finishes at once still tells
            // it.
            mMetaDataListeners.add(listener);
        }
        runExecCommands();
    }

    private void runExecCommand(final ExecCommand command) {
        command.setLibTermiusSshClient(this);
        mSshClient.exec(new SshClient.IExecOptions() {
            @Override
            public String getCommand() {
                return command.getCommand();
            }

            @Override
            public void onComplete(int exitStatus, byte[] output) {
                // Missing output reads as an empty string; the bytes are decoded as UTF-8.
                String result = output == null ? "" : new String(output, StandardCharsets.UTF_8);
                boolean handled = command.onResponse(exitStatus, result);
                // An unhandled result tries the command's alternative if it has one. The counter
                // is raised for the alternative before the original counts as finished, so it
                // never touches zero between them. For example, a counter at 1 goes to 2 for the
                // alternative, back to 1 in commandFinished, and to 0 when the alternative
                // answers.
                ExecCommand alternative = handled ? null : command.getAlternativeExecCommand();
                if (alternative != null) {
                    synchronized (mExecCommandsQueue) {
                        mRunningCommands++;
                    }
                    runExecCommand(alternative);
                } else if (mOnExecCommandResultListener != null) {
                    mOnExecCommandResultListener.onResult(result);
                }
                commandFinished(command);
            }

            @Override
            public void onError(int errorType, int errorMessage, String errorInfo) {
                mLogger.logError(errorInfo != null ? errorInfo : "Exec error " + errorType);
                // An error ends the command without trying its alternative.
                command.onError(errorType, errorMessage, errorInfo);
                commandFinished(command);
            }
        });
    }

    /**
     * The counter is lowered before the check, so the last answer sees zero and fires the
     * listeners.
     */
    private void commandFinished(ExecCommand command) {
        synchronized (mExecCommandsQueue) {
            mRunningCommands--;
        }
        notifyMetaDataIfDone();
        // A command marked to close after execution closes the whole connection, including any
        // SFTP channel, once it has answered.
        if (command.closeAfterExecute()) {
            close();
        }
    }

    /**
     * Listeners are copied and cleared under the lock, so each fires once. They are called outside
     * the lock, so one may call requestMetaData again.
     */
    private void notifyMetaDataIfDone() {
        List<OnMetaDataListener> listeners;
        synchronized (mExecCommandsQueue) {
            if (mRunningCommands > 0 || !mExecCommandsQueue.isEmpty()) {
                return;
            }
            listeners = new ArrayList<>(mMetaDataListeners);
            mMetaDataListeners.clear();
        }
        for (OnMetaDataListener listener : listeners) {
            listener.onMetaData();
        }
    }

    public void setOnExecCommandResultListener(OnExecCommandResultListener listener) {
        mOnExecCommandResultListener = listener;
    }

    public OsType getOSType() {
        return mOSType;
    }

    public void setOSType(OsType osType) {
        mOSType = osType;
    }

    public ShellType getShellType() {
        return mShellType;
    }

    public void setShellType(ShellType shellType) {
        mShellType = shellType;
    }

    public List<String> getHistoryCommands() {
        return mHistoryCommands;
    }

    public void setHistoryCommands(List<String> historyCommands) {
        mHistoryCommands = historyCommands;
    }

    /* ---- shell ---- */

    public ShellOptions getShellOptions() {
        return mShellOptions;
    }

    public void setShellOptions(ShellOptions shellOptions) {
        mShellOptions = shellOptions;
    }

    public void setEnvVariables(Map<String, String> envVariables) {
        // Kept on SshOptions rather than on this object.
        mSshOptions.setEnvironmentVariables(envVariables);
    }

    public void write(byte[] data) {
        // Data is dropped when this client has no shell options.
        if (mShellOptions != null) {
            mShellOptions.write(data);
        }
    }

    public void resizeTerminal(int columns, int rows) {
        if (mShellOptions != null) {
            mShellOptions.resizeTerminal(columns, rows);
        }
    }

    /* ---- port forwarding ---- */

    public PortForwardingOptions getPortForwardingOptions() {
        return mPortForwardingOptions;
    }

    public void setPortForwardingOptions(PortForwardingOptions portForwardingOptions) {
        mPortForwardingOptions = portForwardingOptions;
    }

    /* ---- SFTP ---- */

    public void initSftpOptions() {
        // The SftpOptions gets this client so its callbacks reach onError and onSftpReady.
        mSftpOptions = new SftpOptions(this);
    }

    public SftpOptions getSftpOptions() {
        return mSftpOptions;
    }

    public void setOnSftpStateChanged(OnSftpStateChanged onSftpStateChanged) {
        mOnSftpStateChanged = onSftpStateChanged;
    }

    /** SFTP error code when there is no SFTP channel (SftpOptions: "no connection"). */
    private static final int SFTP_NO_CONNECTION = 6;

    public void requestRealPath(String path, IReadLinkCallback callback) {
        // Each SFTP request below checks mSftp first. Without a channel it answers
        // SFTP_NO_CONNECTION through the callback instead of calling SFTP.
        if (mSftp == null) {
            callback.onError(SFTP_NO_CONNECTION);
            return;
        }
        mSftp.realPath(path, callback);
    }

    public void listPath(String path, IListDirCallback callback) {
        if (mSftp == null) {
            callback.onError(SFTP_NO_CONNECTION);
            return;
        }
        mSftp.listDir(path, callback);
    }

    public void requestStat(String path, IStatCallback callback) {
        if (mSftp == null) {
            callback.onError(SFTP_NO_CONNECTION);
            return;
        }
        mSftp.stat(path, callback);
    }

    public void rename(String oldPath, String newPath, IGeneralCallback callback) {
        if (mSftp == null) {
            callback.onError(SFTP_NO_CONNECTION);
            return;
        }
        mSftp.rename(oldPath, newPath, callback);
    }

    public void makeSftpDirectory(String path, IGeneralCallback callback) {
        if (mSftp == null) {
            callback.onError(SFTP_NO_CONNECTION);
            return;
        }
        mSftp.mkdir(path, callback);
    }

    public void removeFileOrDirectory(boolean isDirectory, String path, IGeneralCallback callback) {
        if (mSftp == null) {
            callback.onError(SFTP_NO_CONNECTION);
            return;
        }
        // Directories are removed with rmdir and files with unlink.
        if (isDirectory) {
            mSftp.rmdir(path, callback);
        } else {
            mSftp.unlink(path, callback);
        }
    }

    public void changeMode(String path, int mode, IGeneralCallback callback) {
        if (mSftp == null) {
            callback.onError(SFTP_NO_CONNECTION);
            return;
        }
        mSftp.chmod(path, mode, callback);
    }

    public IFileStreamController getSftpFileReader(String path, IReadFileCallback callback) {
        // Returns null instead of a controller when no SFTP channel is ready, so callers have to
        // check for it.
        return mSftp == null ? null : mSftp.readFile(path, callback);
    }

    public IFileStreamController getSftpFileWriter(String path, int mode, IWriteFileCallback callback) {
        return mSftp == null ? null : mSftp.writeFile(path, mode, callback);
    }

    /* ---- state ---- */

    public void setOnClientStateChangedListener(ClientStateListener listener) {
        // The state listener is held by SshOptions, not by this object.
        mSshOptions.setOnClientStateChangedListener(listener);
    }

    public SessionLogger getLogger() {
        return mLogger;
    }
}
