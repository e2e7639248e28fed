/*
 * Adapts an SSH shell client to the terminal session base used for SSH transports. The constructor
 * wires the client's shell callbacks, a queue of exec commands chosen by two flags, and a client
 * state listener that turns client events into the base class notifications. Writes, output
 * stream, resize, history, logger and OS type are all passed straight to the client. A session
 * counts as connected only once remote-terminal metadata has arrived.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.wrappers.arch.CliDetectExecCommand;
import com.valmenex.termius.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.termius.libtermius.wrappers.arch.FetchHistoryExecCommand;
import com.valmenex.termius.libtermius.wrappers.arch.OsDetectExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.ShellOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.terminal.transport.ssh.listeners.ClientStateListener;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.sessions.storage.SnippetExecutionResult;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.OsType;
import app.terminal.type.TerminalType;
import app.terminal.type.TransportType;

public class ShellSessionTransport extends TerminalSessionBase {
    private LibTermiusSshClient mShellClient;
    /**
     * Before metadata exists, a connect triggers a metadata request that reports through
     * notifyOnMetadata; once metadata is present, the queued exec commands run and
     * notifyOnConnected fires.
     */
    private ClientStateListener mClientStateChanged = new ClientStateListener() {
        @Override
        public void onConnected() {
            ShellOptions shellOptions = mShellClient.getShellOptions();
            boolean isMetaDataReceived = shellOptions != null
                    && shellOptions.getRemoteTerminal() != null;
            if (isMetaDataReceived) {
                mShellClient.runExecCommands();
                notifyOnConnected();
            } else {
                mShellClient.requestMetaData(() -> notifyOnMetadata());
            }
        }

        @Override
        public void onDisconnected() {
            notifyOnDisconnected();
        }

        @Override
        public void onFailed(Exception e) {
            notifyOnFail(e);
        }
    };

    public ShellSessionTransport(SshOptions sshOptions, SshClient.IAgentOptions agentOptions, PtyOptions ptyOptions, boolean canGetOsType, boolean canParseHistory) {
        super(TransportType.SSH);
        mShellClient = new LibTermiusSshClient(sshOptions);
        // A shell connect goes through the same onConnected path as a client connect, so both
        // follow the same metadata check.
        mShellClient.setShellOptions(new ShellOptions(ptyOptions,
                        agentOptions, new IOnShellConnectionStateListener() {
                    @Override
                    public void onShellConnected() {
                        mClientStateChanged.onConnected();
                    }

                    @Override
                    public void onShellDisconnected(int code) {
                        // The shell exit code is stored on the snippet result registered for this
                        // session id, if there is one.
                        int sessionId = sshOptions.getSessionId();
                        SnippetExecutionResult snippetExecutionResult = SessionManager.getInstance().getSnippetExecutionResult(sessionId);
                        if (snippetExecutionResult != null) {
                            snippetExecutionResult.setExitCode(code);
                        }
                    }
                }));
        // Commands are queued in this order: OS detection, then CLI detection and history fetch;
        // with both flags false the queue is empty.
        List<ExecCommand> commands = new ArrayList<>();
        if (canGetOsType) {
            commands.add(new OsDetectExecCommand());
        }
        if (canParseHistory) {
            commands.add(new CliDetectExecCommand());
            commands.add(new FetchHistoryExecCommand());
        }
        mShellClient.setExecCommandsQueue(commands);
        mShellClient.setOnClientStateChangedListener(mClientStateChanged);
    }

    public void setEnvVariables(Map<String, String> envVariables) {
        mShellClient.setEnvVariables(envVariables);
    }

    @Override
    public void write(byte[] data) {
        mShellClient.write(data);
    }

    @Override
    public void setOutputStream(OutputStream outputStream) {
        mShellClient.getShellOptions().setOutputStream(outputStream);
    }

    @Override
    protected boolean resizeImpl(int screenRows, int screenColumns, int pixelWidth, int pixelHeight) {
        try {
            // The client takes columns before rows, and the pixel sizes are not passed on. A
            // resize error is logged and reported as false.
            mShellClient.resizeTerminal(screenColumns, screenRows);
            return true;
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(e);
            return false;
        }
    }

    @Override
    public void connect() throws Exception {
        mShellClient.connect();
    }

    @Override
    protected void notifyOnConnected() {
        super.notifyOnConnected();
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType terminalSessionType) {
    }

    @Override
    public void disconnect() throws Exception {
        mShellClient.close();
    }

    @Override
    public boolean isConnected() {
        // Requires a live client and received remote-terminal metadata; a connected client still
        // waiting for metadata reports false.
        return mShellClient.isConnected()
                && mShellClient.getShellOptions() != null
                && mShellClient.getShellOptions().getRemoteTerminal() != null;
    }

    @Override
    public List<String> getHistoryCommands() {
        return mShellClient.getHistoryCommands();
    }

    @Override
    public SessionLogger getLogger() {
        return mShellClient.getLogger();
    }

    @Override
    public void dispose() {
        mShellClient.dispose();
    }

    @Override
    public OsType getOSType() {
        return mShellClient.getOSType();
    }

    public interface IOnShellConnectionStateListener {
        void onShellConnected();

        void onShellDisconnected(int code);
    }
}
