package com.valmenex.termius.libtermius.wrappers;

import android.os.ResultReceiver;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.Host;

/**
 * What the connection dialog (KeyboardInteractiveRequestActivity) shows and answers to: the
 * connection and session, the host of the chain being connected, the request's action and
 * message, and the receiver of the user's answer.
 */
public final class ConnectionDialogInfo {
    public final Connection connection;
    public final int sessionId;
    public final Host chainingHost;
    public final String action;
    public final String message;
    public final boolean isTerminalSession;
    public final boolean isShowLogs;
    public final boolean isHostChain;
    public final ResultReceiver resultReceiver;

    public ConnectionDialogInfo(Connection connection,
                                int sessionId,
                                Host chainingHost,
                                String action,
                                String message,
                                boolean isTerminalSession,
                                boolean isShowLogs,
                                boolean isHostChain,
                                ResultReceiver resultReceiver) {
        this.connection = connection;
        this.sessionId = sessionId;
        this.chainingHost = chainingHost;
        this.action = action;
        this.message = message;
        this.isTerminalSession = isTerminalSession;
        this.isShowLogs = isShowLogs;
        this.isHostChain = isHostChain;
        this.resultReceiver = resultReceiver;
    }
}
