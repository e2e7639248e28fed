/*
 * Starts, tracks and tears down SSH port-forwarding sessions, which are kept in the session
 * storage service's map keyed by rule id. createPortForwardingSession builds SshOptions and
 * applies proxy and keep-alive settings. It may divert to a host chain prompt, or else builds a
 * session through PortForwardingSessionCreator and hands it to connectPortForwardingSession. The
 * option callbacks (retry, identity, passphrase, chain connected) call the same method again with
 * the same pfId. The session's state listener shows a notification on connect and calls
 * removePFRule on failure or disconnect. Each method does nothing when the storage service is
 * null.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.termius.libtermius.ProxyOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.sessions.storage.notification.NotificationHelper;
import com.server.auditor.ssh.client.sessions.storage.notification.NotificationType;
import com.server.auditor.ssh.client.terminal.factory.SessionCreator;
import com.server.auditor.ssh.client.terminal.settings.ExecSessionConfig;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import app.terminal.core.session.common.listener.state.SessionStateListener;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import timber.log.Timber;

public final class PortForwardingSessionHelper extends SessionHelper<PortForwardingSession> {

    /**
     * Holds no members; it is only instantiated here through the marker constructor.
     */
    public static final PortForwardingSessionHelper.Companion Companion = new PortForwardingSessionHelper.Companion((DefaultConstructorMarker)null);
    private static final String localHostAddress = "127.0.0.1";

    /**
     * Copies the keys of mPortForwardedSessions in index order using keyAt, so a map with keys 3
     * and 7 gives [3, 7]. Returns an empty list, never null, when the storage service is missing
     * or the map is empty.
     */
    public final List<Integer> getPFRulesIds() {
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        ArrayList<Integer> ruleIds = null;
        if(sessionStorageService != null) {
            ruleIds = new ArrayList<>();
            int i = 0;
            int size = sessionStorageService.mPortForwardedSessions.size();
            // The size check keeps keyAt from being called on an empty map; the loop then visits
            // indexes 0 through size - 1.
            if(size > 0) {
                do {
                    int next = i + 1;
                    ruleIds.add(Integer.valueOf(sessionStorageService.mPortForwardedSessions.keyAt(i)));
                    if(next >= size) {
                        break;
                    }

                    i = next;
                } while(true);
            }
        }

        if(ruleIds == null) {
            ruleIds = new ArrayList<>();
        }

        return ruleIds;
    }

    /**
     * Iterates over a snapshot of ids from getPFRulesIds because disconnecting can remove entries
     * from the live map, which would shift its indexes mid-loop. network must not be null because
     * length() is called on it; with a non-empty network, ids whose session is missing are
     * skipped.
     */
    public final void disconnectAllPFRules(String network) {
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if(sessionStorageService != null) {
            List<Integer> ruleIds = this.getPFRulesIds();
            int size = ruleIds.size();
            if(size > 0) {
                int i = 0;

                do {
                    int next = i + 1;
                    int sessionId = ruleIds.get(i).intValue();
                    PortForwardingSession session = (PortForwardingSession)sessionStorageService.mPortForwardedSessions.get(sessionId);
                    // An empty network disconnects every rule
                    if((network.length() == 0 || session != null && Objects.equals(session.getNetwork(), network))) {
                        // The id is widened to long here and narrowed back to int inside
                        // disconnectPortForwardingSession.
                        this.disconnectPortForwardingSession((long)sessionId);
                    }

                    if(next >= size) {
                        break;
                    }

                    i = next;
                } while(true);
            }
        }
    }

    /**
     * The listener is attached before connect() so that no state callback from the session can
     * arrive without a handler.
     */
    private final void connectPortForwardingSession(final Connection connection, final IPFRule pfRule, final long pfId, final SshOptions options, final PortForwardingSession session) {
        session.setOnSessionStateChangedListener(new SessionStateListener() {
            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onMetadataUpdate() {
            }

            @Override
            public void onConnect() {
                // Reports success to the options, refreshes connection listeners, then shows the
                // notification for this rule if a notification helper exists.
                options.onSuccess();
                PortForwardingSessionHelper.this.notifyConnectionsChanged();
                SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                if(sessionStorageService != null) {
                    NotificationHelper notificationHelper = sessionStorageService.mNotificationHelper;
                    if(notificationHelper != null) {
                        notificationHelper.showNotification(pfRule, connection);
                    }
                }

            }

            @Override
            public void onFailed(Exception e) {
                // The failure text is the session log followed directly by the exception message,
                // with no separator between them.
                String info = (new StringBuilder()).append(session.getSessionLogger().getLogText()).append(e.getMessage()).toString();
                options.onFailed(info);
                // Clearing the map entry and the rule's notification lets a later create for the
                // same pfId start from an empty slot.
                PortForwardingSessionHelper.this.removePFRule(pfId);
            }

            @Override
            public void onDisconnect() {
                // Unlocks the options and drops the rule. If this connection was routed through a
                // host chain (the id set by onChainConnected), it also closes that chain session.
                options.unlock();
                PortForwardingSessionHelper.this.removePFRule(pfId);
                if(connection.getSafeSshProperties().getHostChainSessionId() != null) {
                    SessionManager sessionManager = SessionManager.getInstance();
                    Number hostChainSessionId = connection.getSafeSshProperties().getHostChainSessionId();
                    sessionManager.closeHostChainSession(hostChainSessionId.intValue());
                }

                PortForwardingSessionHelper.this.notifyConnectionsChanged();
            }
        });
        session.connect();
    }

    /**
     * Returns without doing anything when the storage service is null. Otherwise it may end in one
     * of three ways: validation failure, a host chain prompt that resumes through
     * onChainConnected, or session creation and connect. The listener callbacks below restart this
     * method with a modified connection but the same pfId.
     */
    public final void createPortForwardingSession(final Connection connection, final IPFRule pfRule, final long pfId) {
        SshProperties sshProperties = connection.getSafeSshProperties();
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if(sessionStorageService != null) {
            final SshOptions options = new SshOptions(connection, new SshOptions.LibTermiusResultListener() {
                @Override
                public void onConnectionTypeSelected(ConnectionType type, boolean fromCollapseGroup) {
                }

                @Override
                public void onCancel() {
                    // Cancelling is tracked as a port-forwarding connection cancel and then routed
                    // through the normal disconnect path for pfId.
                    AnalyticsTracker.getInstance().trackConnectionCancelled(connection, AvoTracker.ConnectionKind.PORT_FORWARDING.toString());
                    PortForwardingSessionHelper.this.disconnectPortForwardingSession(pfId);
                }

                @Override
                public void onRetry(Integer chainId) {
                    PortForwardingSessionHelper.this.createPortForwardingSession(connection, pfRule, pfId);
                }

                @Override
                public void onSetIdentity(Identity identity) {
                    // Restarts creation with a clone of the connection carrying the identity the
                    // user picked.
                    Connection newSessionInfo = PortForwardingSessionHelper.this.getClonedConnection(identity, connection);
                    PortForwardingSessionHelper.this.createPortForwardingSession(newSessionInfo, pfRule, pfId);
                }

                @Override
                public void onSetPassphrase(String passphrase) {
                    SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                    if(sessionStorageService != null) {
                        // The passphrase goes onto the clone's SSH key, if it has one. The clone
                        // is stored as the active connection for pfId before creation is retried
                        // with it.
                        ActiveConnection newConnection = new ActiveConnection(connection.cloneConnection());
                        SshKeyDBModel sshKey = newConnection.getSafeSshProperties().getSshKey();
                        if(sshKey != null) {
                            sshKey.setPassphrase(passphrase);
                        }

                        sessionStorageService.updateActiveConnection((int)pfId, newConnection);
                        PortForwardingSessionHelper.this.createPortForwardingSession(newConnection, pfRule, pfId);
                    }

                    // Re-reads the storage service; if it has gone away, the passphrase request is
                    // treated as a cancel.
                    if(sessionStorageService == null) {
                        this.onCancel();
                    }

                }

                @Override
                public void onChainConnected(Integer chainId, int port) {
                    if(SessionManager.getInstance().mSessionStorageService != null) {
                        ActiveConnection newConnection = new ActiveConnection(connection.cloneConnection());
                        newConnection.getSafeSshProperties().setHostChainSessionId(chainId);
                        newConnection.setHost("127.0.0.1");
                        newConnection.getSafeSshProperties().setPort(port);
                        PortForwardingSessionHelper.this.createPortForwardingSession(newConnection, pfRule, pfId);
                    }

                }
            }, sessionStorageService.getInfoActivityController(), (int)pfId, false, false);
            // Without pro features, agent forwarding is turned off and the proxy is cleared before
            // validation, so the proxy block below is skipped.
            if(!AppSettings.getInstance().isProFeaturesEnabled()) {
                connection.getSafeSshProperties().setUseAgentForwarding(Boolean.valueOf(false));
                connection.getSafeSshProperties().setProxy((Proxy)null);
            }

            // Creation stops here when validation of the connection against these options fails.
            if(!this.validateLibTermiusConnection(connection, options)) {
                return;
            }

            Proxy proxyDB = connection.getSafeSshProperties().getProxy();
            if(proxyDB != null) {
                ProxyOptions proxyOptions = new ProxyOptions();
                proxyOptions.setHost(proxyDB.getHost());
                proxyOptions.setPort(proxyDB.getPort());
                // Proxy credentials are set only when the proxy has an identity; otherwise only
                // host, port and type are passed.
                Identity proxyIdentity = proxyDB.getIdentity();
                if(proxyIdentity != null) {
                    proxyOptions.setUsername(proxyIdentity.getUsername());
                    proxyOptions.setPassword(proxyIdentity.getPassword());
                }

                ProxyType proxyType = proxyDB.getType();
                int proxyTypeCode;
                // Maps the proxy type to a numeric code: null or http gives 1, socks4 gives 2,
                // socks gives 3. Any other enum constant throws NoWhenBranchMatchedException.
                if(proxyType == null) {
                    proxyTypeCode = 1;
                } else {
                    switch(proxyType) {
                        case socks:
                            proxyTypeCode = 3;
                            break;
                        case socks4:
                            proxyTypeCode = 2;
                            break;
                        case http:
                            proxyTypeCode = 1;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }

                proxyOptions.setType(proxyTypeCode);
                options.setProxyOptions(proxyOptions);
            }

            // Keep-alive interval and want-reply flag come from the app's shared preferences on
            // each call.
            ExecSessionConfig sessionConfig = new ExecSessionConfig(AppSettings.getInstance().getAppSharedPreferences());
            options.setKeepAliveInterval(sessionConfig.getKeepAliveInterval());
            options.setKeepAliveWantReply(sessionConfig.getKeepAliveWantReply());
            PortForwardingTransportCreator transportCreator = new PortForwardingTransportCreator(options, pfRule);
            // sshProperties was read from the connection passed in, so a connection already
            // carrying a chain session id goes straight to session creation. Otherwise a host with
            // a non-empty chain list gets a prompt, and creation continues later through
            // onChainConnected.
            if(AppSettings.getInstance().isProFeaturesEnabled() && sshProperties.getHostChainSessionId() == null) {
                ChainingHost chainingHost = ServiceLocator.getInstance().getChainHostsDb().getChainHostAppModelByConfigId(sshProperties.getDbId());
                if(chainingHost != null) {
                    Collection hostList = chainingHost.getHostList();
                    if(!hostList.isEmpty()) {
                        options.onPromptHostChain(chainingHost);
                        return;
                    }
                }
            }

            SessionCreator<PortForwardingSession, PortForwardingSessionTransport> sessionCreator = new PortForwardingSessionCreator(pfId, SessionManager.getInstance().mSessionStorageService, transportCreator);

            PortForwardingSession session;
            try {
                session = sessionCreator.create();
            } catch (Exception e) {
                // Only ssh-type connections report the failure to the user, but the exception is
                // always logged. With session left null, nothing is connected.
                if(connection.getType() == ConnectionType.ssh) {
                    options.onFailed(TermiusApplication.getInstance().getString(R.string.failed_on_create_background_session));
                }

                ErrorReporter.INSTANCE.logException((Throwable)e);
                session = null;
            }

            if(session != null) {
                this.connectPortForwardingSession(connection, pfRule, pfId, options, session);
            }

        }
    }

    /**
     * Cleans up after a session without disconnecting it. It removes the rule's notification if
     * the rule is still in the database, drops the map entry (pfId narrowed to int), updates the
     * stop notification and refreshes connection listeners.
     */
    public final void removePFRule(long pfId) {
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if(sessionStorageService != null) {
            RuleDBModel pfRule = ServiceLocator.getInstance().getPfRulesDb().getItemByLocalId(pfId);
            if(pfRule != null) {
                sessionStorageService.mNotificationHelper.removeNotification(pfRule);
            }

            sessionStorageService.mPortForwardedSessions.remove((int)pfId);
            sessionStorageService.updateNotification(NotificationType.NOTIFICATION_STOP_PORT_FORWARDING);
            this.notifyConnectionsChanged();
        }

    }

    /**
     * Takes one of two paths. A live session that is not already disconnecting is only told to
     * disconnect, and its onDisconnect listener performs the cleanup; if disconnect throws,
     * removePFRule runs directly. With no session, or one already disconnecting, the cleanup is
     * done here.
     */
    public final void disconnectPortForwardingSession(long pfId) {
        try {
            SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
            if(sessionStorageService != null) {
                PortForwardingSession session = (PortForwardingSession)sessionStorageService.mPortForwardedSessions.get((int)pfId);
                if(session != null && !session.isDisconnectStarted()) {
                    try {
                        session.disconnect();
                    } catch (Exception e) {
                        Timber.d((Throwable)e);
                        this.removePFRule(pfId);
                    }
                } else {
                    RuleDBModel pfRule = ServiceLocator.getInstance().getPfRulesDb().getItemByLocalId(pfId);
                    if(pfRule != null) {
                        sessionStorageService.mNotificationHelper.removeNotification(pfRule);
                    }

                    if(session != null) {
                        // An exception from this call reaches the outer catch and is rethrown, so
                        // the map removal and notification updates below are skipped.
                        session.disconnect();
                    }

                    sessionStorageService.mPortForwardedSessions.remove((int)pfId);
                    sessionStorageService.updateNotification(NotificationType.NOTIFICATION_STOP_PORT_FORWARDING);
                    this.notifyConnectionsChanged();
                }
            }
        } catch (Throwable throwable) {
            // The original throwable, checked or not, propagates unchanged; the throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(throwable);
        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so it cannot fail, and the call site
        // infers T as RuntimeException, which needs no throws clause.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
