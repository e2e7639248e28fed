/*
 * Builds a one-command SSH exec session and routes its life cycle back to the connection options
 * and the caller. createExecSession needs the shared session storage service. It wraps the
 * connection in SshOptions with a result listener and accepts only ssh connections. It then builds
 * an ExecTransportCreator and an ExecSessionCreator and passes the created session to
 * connectExecSession. That method attaches log and state listeners, which clean up storage and
 * report each outcome to SshOptions and the SessionCallback, and only then calls connect. The
 * result listener calls createExecSession again when the user supplies an identity or a
 * passphrase, or asks to retry.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.os.Handler;
import android.os.Looper;

import com.valmenex.termius.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.history.HistoryChangedEvent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.session.events.SessionLogEvent;
import com.server.auditor.ssh.client.terminal.factory.SessionCreator;
import com.server.auditor.ssh.client.terminal.factory.transport.ssh.base.TransportCreator;
import com.server.auditor.ssh.client.terminal.settings.ExecSessionConfig;
import com.server.auditor.ssh.client.utils.EventBus;

import app.terminal.core.session.common.listener.state.SessionStateListener;
import app.terminal.core.session.model.type.SessionType;

public final class ExecSessionHelper extends SessionHelper<ExecSession> {


    /**
     * Attaches the log listener and the state listener first and calls connect() last. Each state
     * callback reports through both sshOptions and the optional SessionCallback.
     */
    private void connectExecSession(
            final Connection connection,
            final SessionCallback onSessionCreatedListener,
            boolean isShowConnectionLogs,
            final SshOptions sshOptions,
            final ExecSession execSession)
    {
        if (isShowConnectionLogs) {
            // Each log pair is posted to the main looper, so the SessionLogEvent is published from
            // the main thread, carrying the pair's second element as its text.
            execSession.getSessionLogger().setLogListener(pair -> new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new SessionLogEvent((String) pair.second))));
        }

        execSession.setOnSessionStateChangedListener(new SessionStateListener() {

            @Override
            public void onDisconnect() {
                // The exec entry is dropped first. A disconnect before authentication is then
                // treated as a cancellation: the active connection is marked canceled, its
                // terminal session is removed and a terminal disconnect event is broadcast, all
                // only while the storage service exists.
                removeExecSession(sshOptions.getSessionId());

                // cancel session request
                if (!sshOptions.isAuthenticated()) {
                    SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                    if (sessionStorageService != null) {
                        ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sshOptions.getSessionId());
                        if (activeConnection != null) {
                            activeConnection.setConnectionStatus(ConnectionStatus.canceled);
                            sessionStorageService.getTerminalSessionHelper().removeTerminalSession(sshOptions.getSessionId(), true);
                        }
                        EventBus.getDefault().post(new SessionDisconnectedEvent(SessionType.Terminal, sshOptions.getSessionId()));
                    }
                }
                // For ssh and telnet, an unauthenticated disconnect fails the options with
                // "Canceled by user" and an authenticated one only unlocks them. Local connections
                // get neither call.
                if (connection.getType() == ConnectionType.ssh || connection.getType() == ConnectionType.telnet) {
                    if (!sshOptions.isAuthenticated()) {
                        sshOptions.onFailed("Canceled by user");
                    } else {
                        sshOptions.unlock();
                    }
                }
                if (onSessionCreatedListener != null) {
                    onSessionCreatedListener.onSessionDisconnected(execSession);
                }
            }

            @Override
            public void onConnect() {
                // Success is reported for ssh, local and telnet. createExecSession only gets this
                // far for ssh connections.
                if (connection.getType() == ConnectionType.ssh || connection.getType() == ConnectionType.local || connection.getType() == ConnectionType.telnet) {
                    sshOptions.onSuccess();
                }
                if (onSessionCreatedListener != null) {
                    onSessionCreatedListener.onSessionConnected(execSession);
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onFailed(Exception e) {
                // On failure the id is cleared from both the exec and terminal maps and a
                // disconnect is broadcast. The logger's error message goes to sshOptions, and the
                // callback receives failure code 0.
                removeExecSession(sshOptions.getSessionId());
                SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                if (sessionStorageService != null) {
                    sessionStorageService.mTerminalSessions.remove(sshOptions.getSessionId());
                    EventBus.getDefault().post(new SessionDisconnectedEvent(SessionType.Terminal, sshOptions.getSessionId()));
                }
                if (connection.getType() == ConnectionType.ssh || connection.getType() == ConnectionType.local || connection.getType() == ConnectionType.telnet) {
                    sshOptions.onFailed(execSession.getSessionLogger().getErrorMessage());
                }
                if (onSessionCreatedListener != null) {
                    onSessionCreatedListener.onSessionConnectFailed(0);
                }
            }

            // When metadata arrives, the exec session is disconnected. Any error from disconnect
            // is reported, not rethrown.
            @Override
            public void onMetadataUpdate() {
                try {
                    execSession.disconnect();
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        });

        execSession.connect();
    }


    /**
     * Returns without any callback when no storage service exists. Throws IllegalArgumentException
     * for a null, local or telnet type and for any type other than ssh, none or both_ssh_telnet.
     */
    public void createExecSession(
            final Connection connection,
            final ExecCommand execCommand,
            final int sessionId,
            final SessionCallback onSessionCreatedListener,
            final ExecSessionConfig sessionParameters,
            final boolean isShowConnectionLogs)
    {
        // Every retry path calls createExecSession again with the same sessionId, so all attempts
        // share one id. onRetry also keeps the original connection.
        final SshOptions.LibTermiusResultListener listener = new SshOptions.LibTermiusResultListener() {

            @Override
            public void onSetIdentity(Identity identity) {
                // The chosen identity is applied to a clone of the connection, wrapped as an
                // ActiveConnection, and the session is created again from that clone.
                ActiveConnection cloneConnection = new ActiveConnection(getClonedConnection(identity, connection));
                createExecSession(cloneConnection, execCommand, sessionId, onSessionCreatedListener, sessionParameters, isShowConnectionLogs);
            }

            @Override
            public void onRetry(Integer newSessionId) {
                createExecSession(connection, execCommand, sessionId, onSessionCreatedListener, sessionParameters, isShowConnectionLogs);
            }

            @Override
            public void onCancel() {
                // If a session is stored, it tries a normal disconnect and leaves cleanup to
                // onDisconnect. Only when disconnect throws, or no session is stored, are storage
                // and the active connection cleaned here. A history change is posted in every case
                // while storage exists.
                SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                if (sessionStorageService != null) {
                    ExecSession execSession = sessionStorageService.execSessions.get(sessionId);
                    if (execSession != null) {
                        try {
                            execSession.disconnect();
                        } catch (Exception ex) {
                            timber.log.Timber.e(ex);
                            sessionStorageService.execSessions.remove(sessionId);
                            ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);
                            if (activeConnection != null) {
                                activeConnection.setConnectionStatus(ConnectionStatus.canceled);
                                sessionStorageService.getTerminalSessionHelper().removeTerminalSession(sessionId, true);
                            }
                        }
                    } else {
                        sessionStorageService.execSessions.remove(sessionId);
                        ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);
                        if (activeConnection != null) {
                            activeConnection.setConnectionStatus(ConnectionStatus.canceled);
                            sessionStorageService.getTerminalSessionHelper().removeTerminalSession(sessionId, true);
                        }
                    }
                    EventBus.getDefault().post(new HistoryChangedEvent());
                }
            }

            @Override
            public void onSetPassphrase(String passphrase) {
                // A passphrase only applies to a key. If the clone has a key, the passphrase is
                // set and the session is recreated. If it has none, the request is handled as a
                // cancel.
                BaseConnection cloneConnection = new ActiveConnection(connection.cloneConnection());
                SshKeyDBModel sshKey = cloneConnection.getSafeSshProperties().getSshKey();
                if (sshKey != null) {
                    sshKey.setPassphrase(passphrase);
                    createExecSession(cloneConnection, execCommand, sessionId, onSessionCreatedListener, sessionParameters, isShowConnectionLogs);
                }
                if (sshKey == null) {
                    onCancel();
                }
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType connectionType, boolean ignore) {

            }

            @Override
            public void onChainConnected(Integer hostChainSessionId, int authParameters) {

            }
        };

        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if (sessionStorageService == null) {
            return;
        }
        final SshOptions sshOptions = new SshOptions(connection, listener, sessionStorageService.mInfoActivityController, sessionId, false, isShowConnectionLogs);
        if (!AppSettings.getInstance().isProFeaturesEnabled()) {
            connection.getSafeSshProperties().setUseAgentForwarding(false);
            connection.getSafeSshProperties().setProxy(null);
        }
        if (isShowConnectionLogs) {
            sshOptions.showConnectionLogs();
        }

        ConnectionType connectionType = connection.getType();
        if (connectionType == null) {
            throw new IllegalArgumentException("Incorrect connection type for exec session");
        }
        // For none and both_ssh_telnet the user is asked to pick a type and this call ends. Only
        // ssh goes on to create a session.
        switch (connectionType) {
            case none:
            case both_ssh_telnet:
                sshOptions.onPromptConnectionType();
                return;
            case local:
                throw new IllegalArgumentException("Incorrect connection type for exec session");
            case ssh:
                break;
            case telnet:
            default:
                throw new IllegalArgumentException("Incorrect connection type for exec session");
        }

        // If validation fails, the attempt ends here without any callback.
        if (!validateLibTermiusConnection(connection, sshOptions)) return;

        SshProperties properties = connection.getSafeSshProperties();

        //create session
        TransportCreator<ExecSessionTransport> transportCreator = new ExecTransportCreator(execCommand, sshOptions);
        transportCreator.setProxy(properties.getProxy());

        SessionCreator<ExecSession, ExecSessionTransport> execSessionCreator = new ExecSessionCreator(sessionId, sessionStorageService, transportCreator);

        try {
            // create() may return null. In that case nothing connects and no callback fires.
            ExecSession execSession = execSessionCreator.create();
            if (execSession != null) {
                connectExecSession(connection, onSessionCreatedListener, isShowConnectionLogs, sshOptions, execSession);
            }
        } catch (Exception e) {
            // A creation error fails the options with a localized message (ssh only), reports code
            // 0 to the callback and sends the exception to the error reporter.
            if (connection.getType() == ConnectionType.ssh) {
                sshOptions.onFailed(TermiusApplication.getAppContext().getString(R.string.failed_on_create_terminal_session));
            }
            if (onSessionCreatedListener != null) {
                onSessionCreatedListener.onSessionConnectFailed(0);
            }
            ErrorReporter.report(e);
        }
    }

    /**
     * Removes the session from the exec map only. Does nothing when the storage service is absent.
     */
    public void removeExecSession(int sessionId) {
        // clear session storage
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if (sessionStorageService == null) {
            return;
        }
        sessionStorageService.execSessions.remove(sessionId);
    }
}
