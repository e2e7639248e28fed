/*
 * Creates, tracks and tears down SFTP file-system sessions held in the session manager's shared
 * session storage service. createSftpSession builds SSH options with a listener for retry,
 * identity, passphrase, cancel and host-chain events, applies keep-alive, proxy and plan limits,
 * and may divert into a host-chain prompt. Otherwise it creates the session and hands it to
 * connectSFTPSession, which attaches a state listener and starts connecting. Listener callbacks
 * re-enter createSftpSession with an adjusted connection under the same id. The disconnect, remove
 * and key-listing methods all work on the storage service's session map keyed by int id, and skip
 * that work when the service is null.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.termius.libtermius.ProxyOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionCreator;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpTransportCreator;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.terminal.settings.ExecSessionConfig;
import com.server.auditor.ssh.client.terminal.factory.SessionCreator;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.sessions.storage.notification.NotificationType;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.terminal.core.session.common.listener.state.SessionStateListener;
import app.terminal.core.session.model.type.SessionType;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import kotlin.NoWhenBranchMatchedException;

public final class SftpSessionHelper extends SessionHelper<FileSystemSession> {

    public static final Companion Companion = new Companion(null);
    private static final String localHostAddress = "127.0.0.1";

    /**
     * Registers the state listener before calling connect(), so callbacks fired while connecting
     * reach it; success and disconnect are reported to both the options and the caller from inside
     * this listener.
     */
    private final void connectSFTPSession(final Connection connection, final SessionCallback onSessionCreatedListener,SshOptions sshOptionsFinal, final FileSystemSession sftpSession) {
        sftpSession.setOnSessionStateChangedListener(new SessionStateListener() {

            public void onFailed(Exception e) {
                // Drops the map entry and refreshes the notification before reporting, so the
                // failed session no longer shows up in getSftpSessionIds.
                removeSftpSession(connection.getId(), true);
                EventBus.getInstance().post(new SessionDisconnectedEvent(SessionType.FileSystem, (int) connection.getId()));
                sshOptionsFinal.onFailed(e.getMessage());
                // The abort text is matched ignoring case: a null or any other message gives code
                // 1, while a message such as "software caused connection abort" gives -103.
                if (e.getMessage() == null || !StringsKt.contains(String.valueOf(e.getMessage()), "Software caused connection abort", true)) {
                    onSessionCreatedListener.onSessionConnectFailed(1);
                } else {
                    onSessionCreatedListener.onSessionConnectFailed(-103);
                }
            }

            public void onConnect() {
                sshOptionsFinal.onSuccess();
                AnalyticsTracker.getInstance().trackConnectionSucceeded(connection, "SFTP");
                onSessionCreatedListener.onSessionConnected(sftpSession);
            }

            public void onResume() {
            }

            public void onPause() {
            }

            public void onDisconnect() {
                // A disconnect started by disconnectSftpSession ends here, and this is where its
                // map entry is removed.
                removeSftpSession(connection.getId(), true);
                // A connection routed through a host chain carries the chain session id, so the
                // chain session is closed together with this SFTP session.
                if (connection.getSafeSshProperties().getHostChainSessionId() != null) {
                    SessionManager instance = SessionManager.getInstance();
                    Integer hostChainSessionId = connection.getSafeSshProperties().getHostChainSessionId();

                    if (hostChainSessionId != null) {
                        instance.closeHostChainSession(hostChainSessionId);
                    }
                }

                EventBus.getInstance().post(new SessionDisconnectedEvent(SessionType.FileSystem, (int) connection.getId()));
                sshOptionsFinal.unlock();
                onSessionCreatedListener.onSessionDisconnected(sftpSession);
            }

            public void onMetadataUpdate() {
            }
        });
        sftpSession.connect();
    }


    /**
     * The id argument is the storage slot used when updating the active connection and on cancel,
     * while connection.getId() keys the created session and the disconnect events. Failures are
     * reported through sessionCallback and the options, except for the early returns below, which
     * call neither.
     */
    public final void createSftpSession(Connection connection, int id, final SessionCallback sessionCallback) {
        SshOptions.LibTermiusResultListener createSftpSessionListener


                = new SshOptions.LibTermiusResultListener() {

            public void onConnectionTypeSelected(ConnectionType connectionType, boolean checked) {
            }

            // Restarts the whole flow with the original connection, id and callback.
            public void onRetry(Integer hostChainSessionId) {

                createSftpSession(connection, id, sessionCallback);
            }

            public void onChainConnected(Integer hostChainSessionId, int port) {
                ActiveConnection activeConnection = new ActiveConnection(connection.cloneConnection());
                activeConnection.getSafeSshProperties().setHostChainSessionId(hostChainSessionId);
                activeConnection.setHost("127.0.0.1");
                activeConnection.getSafeSshProperties().setPort(port);
                SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                sessionStorageService.updateActiveConnection(id, activeConnection);
                createSftpSession(activeConnection, id, sessionCallback);
            }


            public void onCancel() {

                // Reads the stored session for id before tearing it down, so the callback receives
                // the session that is about to be disconnected.
                FileSystemSession fileSystemSession = SessionManager.getInstance().getLibTermiusSftpSession(id);
                sessionCallback.onSessionDisconnected(fileSystemSession);
                disconnectSftpSession(id, true);

            }
            public void onSetIdentity(Identity identity) {
                // Retries with the connection that getClonedConnection builds for the chosen
                // identity.
                Connection cloneConnection = getClonedConnection(identity,connection);
                createSftpSession(cloneConnection, id,sessionCallback);
            }
            public void onSetPassphrase(String passphrase) {
                ActiveConnection activeConnection = new ActiveConnection(connection.cloneConnection());
                // Sets the passphrase on the clone's key, stores the clone as the active
                // connection for id when the storage service exists, then retries; with no key the
                // retry proceeds with an unchanged clone.
                SshKeyDBModel sshKey = activeConnection.getSafeSshProperties().getSshKey();
                if (sshKey != null) {
                    sshKey.setPassphrase(passphrase);
                }
                SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                if (sessionStorageService != null) {
                    sessionStorageService.updateActiveConnection(id, activeConnection);
                }
                createSftpSession(activeConnection,id,sessionCallback);
            }

        };

        SshOptions params;
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        // Without the storage service there is nowhere to track the session, so the call returns
        // without any callback.
        if (sessionStorageService != null) {
            params = new SshOptions(connection, createSftpSessionListener, sessionStorageService.mInfoActivityController, id, false, false);
        } else {
            return;
        }
        // A failed validation also returns here without calling sessionCallback.
        if (!validateLibTermiusConnection(connection, params)) {
            return;
        }
        // Keep-alive interval and want-reply flag are read from the app's shared preferences on
        // every attempt, including retries.
        ExecSessionConfig execSessionConfig = new ExecSessionConfig(AppSettings.getInstance().getAppSharedPreferences());
        params.setKeepAliveInterval(execSessionConfig.getKeepAliveInterval());
        params.setKeepAliveWantReply(execSessionConfig.getKeepAliveWantReply());
        SftpTransportCreator sftpTransportCreator = new SftpTransportCreator(params);
        // Without pro features, agent forwarding and the proxy are cleared on the passed
        // connection object itself, so the proxy block below is skipped and the cleared values
        // stay on that object.
        if (!AppSettings.getInstance().isProFeaturesEnabled()) {
            connection.getSafeSshProperties().setUseAgentForwarding(false);
            connection.getSafeSshProperties().setProxy(null);
        }
        AnalyticsTracker.getInstance().trackConnectionAttempt(connection, "SFTP");
        Proxy proxy = connection.getSafeSshProperties().getProxy();
        if (proxy != null) {
            ProxyOptions proxyOptions = new ProxyOptions();
            proxyOptions.setHost(proxy.getHost());
            proxyOptions.setPort(proxy.getPort());
            Identity identity = proxy.getIdentity();
            if (identity != null) {
                proxyOptions.setUsername(identity.getUsername());
                proxyOptions.setPassword(identity.getPassword());
            }
            ProxyType type = proxy.getType();
            // numeric proxy type code expected by ProxyOptions; a missing type counts as http
            int proxyType;
            if (type == null) {
                proxyType = 1;
            } else {
                // For example, socks maps to 3 and socks4 to 2; any other constant would throw
                // NoWhenBranchMatchedException out of createSftpSession.
                switch (type) {
                    case http:
                        proxyType = 1;
                        break;
                    case socks:
                        proxyType = 3;
                        break;
                    case socks4:
                        proxyType = 2;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
            proxyOptions.setType(proxyType);
            params.setProxyOptions(proxyOptions);
        }
        // The transport creator also receives the Proxy model itself, alongside the ProxyOptions
        // already set on params.
        sftpTransportCreator.setProxy(connection.getSafeSshProperties().getProxy());
        // The chain lookup runs only for pro users on a connection not yet routed through a chain,
        // which keeps the onChainConnected re-entry from prompting again.
        if (AppSettings.getInstance().isProFeaturesEnabled() && connection.getSafeSshProperties().getHostChainSessionId() == null) {
            ChainHostsDBAdapter chainHostsDb = ServiceLocator.getInstance().getChainHostsDb();
            ConnectionProperties sshProperties = connection.getSshProperties();

            ChainingHost chainHostAppModelByConfigId = chainHostsDb.getChainHostAppModelByConfigId(sshProperties.getDbId());
            if (chainHostAppModelByConfigId != null) {
                Collection hostList = chainHostAppModelByConfigId.getHostList();
                if (!hostList.isEmpty()) {
                    // A non-empty chain hands control to the prompt; the session is then created
                    // later through onChainConnected.
                    params.onPromptHostChain(chainHostAppModelByConfigId);
                    return;
                }
            }
        }
        // The new session is keyed by connection.getId(), not by the id argument.
        SessionCreator <FileSystemSession,FileSystemSessionTransport> sessionCreator=new FileSystemSessionCreator(connection.getId(),SessionManager.getInstance().mSessionStorageService,sftpTransportCreator);
        FileSystemSession sftpSession =null;
        try {
            sftpSession =

                    sessionCreator.create();
        } catch (Exception e) {
            // On a creation error the caller gets failure code 1 and the options get a localized
            // message; sftpSession stays null, so connecting is skipped.
            EventBus.getInstance().post(new SessionDisconnectedEvent(SessionType.FileSystem,(int) connection.getId()));
            params.onFailed(TermiusApplication.getTermiusAppContext().getString(R.string.failed_on_create_sftp_session));
            sessionCallback.onSessionConnectFailed(1);
            ErrorReporter.INSTANCE.logException(e);
        }
        if (sftpSession!=null)
        connectSFTPSession(connection,sessionCallback,params,sftpSession);
    }

    /**
     * An empty network name closes every SFTP session; otherwise only sessions on that network are
     * closed.
     */
    public final void disconnectAllSftpSessions(String network) {
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if (sessionStorageService != null) {
            // Iterates a snapshot of the keys, so removing entries inside the loop does not shift
            // the indexes being read.
            List<Integer> keys = getSftpSessionIds();
            int size = keys.size();
            if (size > 0) {
                int i = 0;
                do {
                    int i2 = i + 1;
                    int keyAt = keys.get(i);
                    FileSystemSession fileSystemSession = sessionStorageService.mLibTermiusSftpSessions.get(keyAt);
                    // Sessions whose getNetwork() equals the name are closed; for example, with
                    // session 4 on "wifi" and 7 on "lte", passing "wifi" closes only 4.
                    if ((network.length() == 0) || (fileSystemSession != null && network.equals(fileSystemSession.getNetwork()))) {
                        disconnectSftpSession(keyAt, true);
                        sessionStorageService.mLibTermiusSftpSessions.remove(keyAt);
                    }
                    i = i2;
                } while (i < size);
            }
            // With an empty name the map is also cleared, dropping any entry still present after
            // the loop.
            if (network.length() == 0) {
                sessionStorageService.mLibTermiusSftpSessions.clear();
            }
            // The notification is updated once here, even when no session matched.
            sessionStorageService.updateNotification(NotificationType.NOTIFICATION_STOP_SFTP_SESSION);
        }
    }

    /**
     * The long id is narrowed to int to look up the map.
     */
    public final void disconnectSftpSession(long sessionId, boolean updateNotification) {
        try {
            SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
            if (sessionStorageService != null) {
                FileSystemSession fileSystemSession = sessionStorageService.mLibTermiusSftpSessions.get((int) sessionId);
                // A live session is asked to disconnect and keeps its entry until the listener's
                // onDisconnect removes it.
                if (fileSystemSession != null && !fileSystemSession.isDisconnectStarted()) {
                    try {
                        fileSystemSession.disconnect();
                    } catch (Exception e) {
                        // If disconnect throws, the error is logged and the entry is removed
                        // directly here.
                        timber.log.Timber.e(e);
                        removeSftpSession(sessionId, updateNotification);
                    }
                } else {
                    // A missing session, or one already disconnecting, is removed from the map
                    // right away; disconnect() is called again on the latter first.
                    if (fileSystemSession != null) {
                        fileSystemSession.disconnect();
                    }
                    sessionStorageService.mLibTermiusSftpSessions.remove((int) sessionId);
                    if (updateNotification) {
                        sessionStorageService.updateNotification(NotificationType.NOTIFICATION_STOP_SFTP_SESSION);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any throwable, checked ones included, is rethrown unchanged without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Collects the map keys in index order into a new list, which is empty when the storage
     * service is null.
     */
    public final List<Integer> getSftpSessionIds() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if (sessionStorageService != null) {
            int size = sessionStorageService.mLibTermiusSftpSessions.size();
            if (size > 0) {
                int i = 0;
                do {
                    int i2 = i + 1;
                    arrayList.add(Integer.valueOf(sessionStorageService.mLibTermiusSftpSessions.keyAt(i)));
                    i = i2;
                } while (i < size);
            }
        }
        return arrayList;
    }

    /**
     * Removes only the map entry; the session itself is not disconnected.
     */
    public final void removeSftpSession(long sessionId, boolean updateNotification) {
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if (sessionStorageService != null) {
            sessionStorageService.mLibTermiusSftpSessions.remove((int) sessionId);
            if (updateNotification) {
                sessionStorageService.updateNotification(NotificationType.NOTIFICATION_STOP_SFTP_SESSION);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
