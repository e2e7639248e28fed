/*
 * Adapts an SSH client into a TerminalSession that runs a single command. The constructor creates
 * the client from SshOptions, queues the one command and hooks the client's state changes into the
 * notify methods. When the client reports a command result, the transport requests metadata, and
 * that request's callback leads to onMetaData on the MetaDataListener. Connecting, closing,
 * logging, command history and OS type are all delegated to the client. Events raised before a
 * listener is set are dropped.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.termius.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.terminal.transport.ssh.listeners.ClientStateListener;

import java.util.ArrayList;
import java.util.List;

import app.terminal.core.session.model.type.SessionType;
import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSession;
import app.terminal.listener.MetaDataListener;
import app.terminal.type.OsType;

public class ExecSessionTransport extends TerminalSession {

    private LibTermiusSshClient mExecClient;
    private MetaDataListener mOnExecSessionTransportStateChanged;

    public ExecSessionTransport(SshOptions sshOptions, ExecCommand command) {
        super(SessionType.Exec);
        mExecClient = new LibTermiusSshClient(sshOptions);
        // Every command result triggers a metadata request.
        mExecClient.setOnExecCommandResultListener(result -> {
            obtainMetaData();
            return true;
        });

        // The queue holds exactly one element, the given command.
        List<ExecCommand> execCommands = new ArrayList<>();
        execCommands.add(command);

        mExecClient.setExecCommandsQueue(execCommands);
        // mOnClientStateChanged is a field initializer, so it is already assigned before this
        // constructor body runs.
        mExecClient.setOnClientStateChangedListener(mOnClientStateChanged);


    }

    private void obtainMetaData() {
        timber.log.Timber.d("obtainMetaData() called");
        mExecClient.requestMetaData(() -> notifyOnMetaData());
    }

    /**
     * Forwards the client's connected, disconnected and failed events to the notify methods, which
     * pass them on to the MetaDataListener.
     */
    private ClientStateListener mOnClientStateChanged = new ClientStateListener() {

        @Override
        public void onConnected() {
            notifyOnConnected();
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

    @Override
    protected void notifyOnConnected() {
        if (mOnExecSessionTransportStateChanged != null) {
            mOnExecSessionTransportStateChanged.onConnected();
        }
    }

    @Override
    protected void notifyOnDisconnected() {
        if (mOnExecSessionTransportStateChanged != null) {
            mOnExecSessionTransportStateChanged.onDisconnected();
        }
    }

    @Override
    protected void notifyOnFail(Exception e) {
        if (mOnExecSessionTransportStateChanged != null) {
            mOnExecSessionTransportStateChanged.onFail(e);
        }
    }

    /**
     * Runs from the callback of requestMetaData, after a command result.
     */
    protected void notifyOnMetaData() {
        if (mOnExecSessionTransportStateChanged != null) {
            mOnExecSessionTransportStateChanged.onMetaData();
        }

    }

    public void setOnExecSessionTransportStateChangedListerner(MetaDataListener onExecSessionTransportStateChangedListerner) {
        this.mOnExecSessionTransportStateChanged = onExecSessionTransportStateChangedListerner;
    }

    @Override
    public SessionLogger getLogger() {
        return mExecClient.getLogger();
    }

    @Override
    public boolean isConnected() {
        return mExecClient.isConnected();
    }

    @Override
    public void connect() throws Exception {
        mExecClient.connect();
    }

    @Override
    public void disconnect() throws Exception {
        // Closes the client without disposing it. dispose() is a separate step.
        mExecClient.close();
    }

    @Override
    public void dispose() {
        mExecClient.dispose();
    }

    public List<String> getHistoryCommands() {
        return mExecClient.getHistoryCommands();
    }

    public OsType getOSType() {
        return mExecClient.getOSType();
    }
}
