/*
 * Starts, reopens and port-knocks terminal sessions for saved connections, and reacts to how each
 * connect attempt ends. A start call merges group defaults into the connection and fills in
 * missing ports. It then gets a session id from the SessionManager singleton and asks it to
 * connect, passing a SessionCreatedListener bound to that id. On connect, the listener updates the
 * host's usage fields in the hosts database, records analytics, may type a startup snippet, may
 * switch autocomplete on, and may launch TerminalActivity with the id. A failed connect only
 * refreshes the host's interaction date.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.history.HistoryChangedEvent;
import com.server.auditor.ssh.client.knocking.PortKnocker;
import com.server.auditor.ssh.client.knocking.PauseTunnel;
import com.server.auditor.ssh.client.knocking.TcpTunnel;
import com.server.auditor.ssh.client.knocking.Tunnel;
import com.server.auditor.ssh.client.knocking.UdpTunnel;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.sessions.storage.SnippetExecutionResult;
import com.server.auditor.ssh.client.sessions.storage.TerminalConnectionHolder;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.terminal.SessionStatusListener;
import com.server.auditor.ssh.client.terminal.settings.TerminalSettings;
import com.server.auditor.ssh.client.utils.DateFormatter;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.utils.groupconfig.GroupConnectionResolver;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import com.server.auditor.ssh.client.utils.groupconfig.PropertiesLoader;

import com.server.auditor.ssh.client.utils.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.completion.Holder;
import app.terminal.core.session.TerminalSession;
import app.terminal.session.base.BaseSession;

/**
 * Has no fields of its own; all state it reads or changes lives in the SessionManager, AppSettings
 * and ServiceLocator singletons.
 */
public class TerminalConnectionManager {

    /**
     * Allocates an id for the connection, then configures and connects the session stored under
     * that id. It returns that id whether or not a connect was started. changedConnection receives
     * the enableLogging flag from startTerminalSession, and isSnippetSsh reaches both the manager
     * and the listener.
     */
    private static int allocateNewSessionIdAndConnect(Context context, Connection connection,
                                                      boolean changedConnection, boolean isSftpEdit,
                                                      boolean isQuickSftpEdit, String sftpCommand,
                                                      boolean isSnippetSsh) {
        // The display's scaledDensity is fed into the TerminalSettings built below.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sessionId = SessionManager.getInstance().allocateNextTerminalSessionId(connection);
        // Settings are written to the Connection that SessionManager holds for the new id, since
        // that instance is the one handed to the terminal session.
        Connection storageConnection = SessionManager.getInstance().getActiveConnection(sessionId);
        // If the manager holds no connection for the id, the id is still returned but nothing is
        // connected, and no snippet result is registered.
        if (storageConnection == null) {
            return sessionId;
        }
        storageConnection.setSftpCommand(sftpCommand);
        storageConnection.setSftpEdit(isSftpEdit);
        storageConnection.setQuickSftpEdit(isQuickSftpEdit);

        // terminal property for control in terminal emulator

        TerminalSettings terminalSessionConfig =
                new TerminalSettings(AppSettings.getInstance().getSharedPreferences(),
                        context.getResources().getAssets(),
                        storageConnection,
                        metrics.scaledDensity);

        //start create terminal here

        SessionManager.getInstance().connectTerminalSession(storageConnection,
                terminalSessionConfig, sessionId, new SessionCreatedListener(context, storageConnection, sessionId, isSnippetSsh), changedConnection, isSnippetSsh);

        // Only ssh properties are checked here; local snippets get no result entry. The snippet is
        // not sent from here: startSnippet types it once the session reports it is connected.
        if (storageConnection.getSshProperties() != null && storageConnection.getSshProperties().getStartupSnippet() != null) {
            SnippetItem snippetItem = storageConnection.getSshProperties().getStartupSnippet();

            SnippetExecutionResult snippetExecutionResult =
                    new SnippetExecutionResult();
            snippetExecutionResult.setSessionId(sessionId);

            // The result starts empty apart from the session id and is stored under the same id.
            SessionManager.getInstance().putSnippetExecutionResult(sessionId, snippetExecutionResult);
        }

        return sessionId;
    }

    /**
     * For an ssh host whose ssh properties' db id maps to a chain, returns the chain's first host,
     * so port knocking targets that host. Null, non-ssh and unchained connections come back
     * unchanged.
     */
    private static Host getFirstHostIfTargetIsJump(Host connection) {
        if (connection == null || connection.getType() != ConnectionType.ssh) {
            return connection;
        }
        ChainingHost chainingHost = ServiceLocator.getInstance()
                .getChainHostsDb()
                .getChainHostAppModelByConfigId(connection.getSafeSshProperties()
                        .getDbId());
        // A chain with an empty host list is treated like no chain.
        if (chainingHost != null && chainingHost.getHostList().size() > 0) {
            return chainingHost.getHostList().get(0);
        }
        return connection;
    }

    /**
     * Applies group defaults to the host in place, chosen by the connection type its group
     * resolves to. For example, a group resolving to both_ssh_telnet gets both the ssh and the
     * telnet defaults. Non-Host connections and hosts without a group are left untouched, and the
     * switch has no default branch, so any other resolved type adds nothing.
     */
    public static void mergeGroupConfig(Connection connection) {
        if (connection instanceof Host) {
            Host host = (Host) connection;
            if (host.getGroup() != null) {
                ConnectionType groupConnectionType = GroupConnectionResolver.
                        resolveGroupConnectionType(host.getGroup().getIdInDatabase());
                switch (groupConnectionType) {
                    case ssh:
                        GroupSshConfigs.applyGroupSshDefaults(host);
                        break;
                    case telnet:
                        PropertiesLoader.applyGroupTelnetDefaults(host);
                        break;
                    case both_ssh_telnet:
                        GroupSshConfigs.applyGroupSshDefaults(host);
                        PropertiesLoader.applyGroupTelnetDefaults(host);
                        break;
                }
            }
        }
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a running TerminalActivity and clears the
     * activities above it instead of stacking a new one; the activity reads the session id from
     * the "parameter_history" extra.
     */
    public static void openActiveTerminalSession(Context context, int sessionId) {
        Intent intent = new Intent(context, TerminalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();
        // The Bundle is empty, so putExtras adds nothing beyond the id.
        intent.putExtra("parameter_history", sessionId).putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Reopens the first active terminal connection whose host id equals this connection's id.
     * Entries with a null host id are skipped, and a new session is started only when nothing
     * matches.
     */
    public static void openLastActiveTerminalSession(Context context, Connection connection) {
        for (ActiveConnection activeConnection : SessionManager.getInstance().getActiveTerminalConnection()) {
            if (activeConnection.getHostId() != null && activeConnection.getHostId().equals(connection.getId())) {
                openActiveTerminalSession(context, (int) activeConnection.getId());
                return;
            }
        }

        startTerminalSession(context, connection);
    }

    /**
     * Parses a comma-separated list of "port" or "port:type" entries, where the type is TCP, UDP
     * or P (pause), matched case-insensitively. For example, "7000, 8000:udp,500:P" becomes
     * TcpTunnel(7000), UdpTunnel(8000), PauseTunnel(500); spaces are removed by trim.
     */
    public static void portKnocking(Host connection, String sequence, PortKnocker.KnockListener listener) {
        BaseConnection target = getFirstHostIfTargetIsJump(connection);

        // The knocks go to the first host of a jump chain when the host is chained, otherwise to
        // the host itself.
        PortKnocker knocker = new PortKnocker(target.getHost());
        List<Tunnel> sequenceList = new ArrayList<>();
        String[] knocks = sequence.split(",");

        for (String knock : knocks) {
            String[] portDefinition = knock.split(":");
            // An entry made only of colons splits to an empty array and is skipped. An empty
            // entry, as in "80,,81", still reaches parseInt, and a non-numeric port makes parseInt
            // throw NumberFormatException out of this method.
            if (portDefinition.length > 0) {
                int port = Integer.parseInt(portDefinition[0].trim());
                // Entries with three or more parts fall to the else branch and knock TCP on the
                // first part, e.g. "22:tcp:x" gives TcpTunnel(22).
                if (portDefinition.length == 2) {
                    String type = portDefinition[1].trim();
                    if (type.equalsIgnoreCase("TCP")) {
                        sequenceList.add(new TcpTunnel(port));
                    } else if (type.equalsIgnoreCase("UDP")) {
                        sequenceList.add(new UdpTunnel(port));
                    } else if (type.equalsIgnoreCase("P")) {
                        sequenceList.add(new PauseTunnel(port));
                    } else {
                        // unknown knock type: the whole sequence is skipped
                        return;
                    }
                } else {
                    // A bare port with no type defaults to TCP.
                    sequenceList.add(new TcpTunnel(port));
                }
            }
        }

        // The tunnels are passed in input order, and the listener receives the knocker's
        // callbacks.
        knocker.knock(listener, sequenceList.toArray(new Tunnel[sequenceList.size()]));
    }

    public static void startHostTerminalSession(Context context, Connection connection) {
        // No logging, no status listener and a normal, non-snippet session.
        startTerminalSession(context, connection, false, null, false);
    }

    public static void startHostTerminalSessionWithLogs(Context context, Connection connection) {
        // This is the only entry point that passes true, which reaches
        // allocateNewSessionIdAndConnect as changedConnection.
        startTerminalSession(context, connection, true, null, false);
    }

    /**
     * With isOnlySnippet true, an ssh session runs its startup snippet, is tracked as "Snippet"
     * and never opens the terminal.
     */
    public static void startSnippetTerminalSession(final Context context, final Connection connection, SessionStatusListener sessionStatusListener, boolean isOnlySnippet) {
        startTerminalSession(context, connection, false, sessionStatusListener, isOnlySnippet);
    }

    public static void startTerminalSession(Context context, Connection connection) {
        // Starts a plain session that has no status listener, no logging and no snippet-only mode.
        startTerminalSession(context, connection, null);
    }

    public static void startTerminalSession(Context context, Connection connection, SessionStatusListener sessionStatusListener) {
        startTerminalSession(context, connection, false, sessionStatusListener, false);
    }

    /**
     * Changes the passed connection itself: group defaults are merged and missing ports are filled
     * before the session is created. sessionStatusListener gets the id as soon as
     * allocateNewSessionIdAndConnect returns, separately from the SessionCallback events.
     */
    private static void startTerminalSession(final Context context, final Connection connection, boolean enableLogging, SessionStatusListener sessionStatusListener, boolean isOnlySnippet) {
        // Merging comes first so that the port fallbacks below see the merged properties.
        mergeGroupConfig(connection);

        // fall back to the default ports when no port or port 0 is set
        if (connection.getSshProperties() != null && (connection.getSshProperties().getPort() == null || connection.getSshProperties().getPort() == 0)) {
            // A null or 0 ssh port becomes 22; for example, a port left at 0 connects on 22.
            connection.getSshProperties().setPort(22);
        }

        if (connection.getTelnetProperties() != null && (connection.getTelnetProperties().getPort() == null || connection.getTelnetProperties().getPort() == 0)) {
            // A null or 0 telnet port becomes 23 in the same way.
            connection.getTelnetProperties().setPort(23);
        }

        ActiveConnection activeConnection = new ActiveConnection(connection);
        activeConnection.setSftpCommand(connection.getSftpCommand());
        activeConnection.setSftpEdit(connection.isSftpEdit());
        activeConnection.setQuickSftpEdit(connection.isQuickSftpEdit());

        // The sftp settings are read from the connection and passed on so they can be copied onto
        // the manager's stored connection.
        int sessionId = allocateNewSessionIdAndConnect(context, connection, enableLogging, connection.isSftpEdit(), connection.isQuickSftpEdit(), connection.getSftpCommand(), isOnlySnippet);
        if (sessionStatusListener != null)
            sessionStatusListener.onValue(sessionId);
    }

    /**
     * Bound to one session id, this listener looks the connection up again in the SessionManager
     * storage service on each event rather than keeping it.
     */
    private final static class SessionCreatedListener implements SessionCallback {

        private final Context mContext;
        private final int mSessionId;
        /**
         * True for snippet-only runs; it changes the analytics label and, for ssh, keeps the
         * terminal closed.
         */
        private boolean mIsOnlySnippet;
        private SessionCreatedListener(Context mContext, Connection connection, int sessionId, boolean onlySnippet) {
            this.mContext = mContext;
            this.mSessionId = sessionId;
            mIsOnlySnippet = onlySnippet;
        }

        /**
         * Types the startup snippet only when startup snippets are enabled, premium features are
         * available and properties exist. With isExecute set, a newline is appended so the script
         * runs; otherwise it is left typed and unsent. A null or empty script sends nothing.
         */
        private void startSnippet(TerminalSession terminalSession, ConnectionProperties connectionProperties) {

            if (AppSettings.getInstance().isStartupSnippetEnabled() && AppSettings.getInstance().hasPremiumFeatures() && connectionProperties != null) {
                SnippetItem snippetItem = connectionProperties.getStartupSnippet();

                if (snippetItem != null && !TextUtils.isEmpty(snippetItem.getScript())) {
                    if (snippetItem.isExecute()) {
                        terminalSession.sendText(snippetItem.getScript() + "\n");
                    } else {
                        terminalSession.sendText(snippetItem.getScript());
                    }
                }
            }
        }

        /**
         * Requires only premium features and a non-null snippet; it does not check the
         * startup-snippet setting that startSnippet checks.
         */
        private void sendStartupSnippetExecutedEvent(SnippetItem snippetItem) {

            if ((snippetItem != null) && (AppSettings.getInstance().hasPremiumFeatures())) {
                AnalyticsTracker.getInstance().trackStartupSnippetExecuted(snippetItem.isShared());
            }
        }

        /**
         * The early returns cover a missing storage service, no holder for this id, and a holder
         * with no connection.
         */
        @Override
        public void onSessionConnectFailed(int code) {
            SessionStorageService storageService = SessionManager.getInstance().mSessionStorageService;
            if (storageService == null) {
                return;
            }
            TerminalConnectionHolder terminalSession = storageService.mTerminalSessions.get(mSessionId);
            if (terminalSession == null) {
                return;
            }

            Connection connection = terminalSession.getConnection();
            if (connection == null) {
                return;
            }

            DbAdapterAbstract hostsDb = ServiceLocator.getInstance().getHostsDb();

            if (connection.getHostId() != null) {
                HostDBModel hostModel = (HostDBModel) hostsDb.getItemByLocalId(connection.getHostId());
                if (hostModel != null) {
                    // Shared hosts are updated only when the settings allow editing shared hosts;
                    // unshared hosts are always updated.
                    if (!hostModel.isShared() || AppSettings.getInstance().canEditSharedHosts()) {
                        hostModel.setInteractionDate(DateFormatter.formatDate(new Date()));
                        hostsDb.editByLocalId(hostModel.getIdInDatabase(), hostModel.toContentValues());
                    }
                }
            }
        }

        @Override
        public void onSessionConnected(BaseSession t) {
            SessionStorageService storageService = SessionManager.getInstance().mSessionStorageService;
            if (storageService == null) {
                return;
            }
            TerminalConnectionHolder terminalSession = storageService.mTerminalSessions.get(mSessionId);
            if (terminalSession == null) {
                return;
            }

            Connection connection = terminalSession.getConnection();

            DbAdapterAbstract hostsDb = ServiceLocator.getInstance().getHostsDb();

            if (connection.getHostId() != null) {
                HostDBModel hostModel = (HostDBModel) hostsDb.getItemByLocalId(connection.getHostId());
                if (hostModel != null) {
                    if (!hostModel.isShared() || AppSettings.getInstance().canEditSharedHosts()) {
                        hostModel.setRecentConnectionDate(DateFormatter.formatDate(new Date()));
                        hostModel.setUseCounter(hostModel.getUseCounter() + 1);
                        hostModel.setInteractionDate(DateFormatter.formatDate(new Date()));
                        hostsDb.editByLocalId(hostModel.getIdInDatabase(), hostModel.toContentValues());
                        EventBus.getDefault().post(new HistoryChangedEvent());
                    }
                }
            }

            // Telnet and any type outside the switch leave this true.
            boolean openTerminal = true;

            // Ssh properties are the default; the local case replaces them with the local
            // properties.
            ConnectionProperties connectionProperties = connection.getSshProperties();

            switch (connection.getType()) {
                // Local connections send their snippet in both modes. The terminal is shown as
                // isNeedShowTerminal says only when local properties exist; otherwise it stays
                // true.
                case local: {
                    if (!mIsOnlySnippet) {
                        AnalyticsTracker.getInstance().trackConnection(connection, AvoTracker.ConnectionType.LOCAL.toString());
                    }

                    connectionProperties = connection.getLocalProperties();
                    startSnippet((TerminalSession) t, connectionProperties);
                    if (connection.getLocalProperties() != null) {
                        openTerminal = connection.getLocalProperties().isNeedShowTerminal();
                    }
                    break;
                }

                // Mosh takes precedence over port forwarding in the label; the Boolean
                // port-forwarding flag counts as false when null.
                case ssh: {
                    if (!mIsOnlySnippet) {
                        String sshType = AvoTracker.ConnectionType.SSH.toString();
                        if (connection.getSshProperties() != null) {
                            if (connection.getSshProperties().isUseMosh()) {
                                sshType = AvoTracker.ConnectionType.MOSH.toString();
                            } else if (connection.getSshProperties().isIsPortForwarding() != null && connection.getSshProperties().isIsPortForwarding()) {
                                sshType = AvoTracker.ConnectionType.PORT_FORWARDING.toString();
                            }
                        }
                        AnalyticsTracker.getInstance().trackConnection(connection, sshType);
                        startSnippet((TerminalSession) t, connectionProperties);
                        if (connectionProperties != null) {
                            sendStartupSnippetExecutedEvent(connectionProperties.getStartupSnippet());
                            openTerminal = connectionProperties.isNeedShowTerminal();
                        }

                    } else {
                        // The snippet-only path sends the snippet and reports whether it is
                        // shared; openTerminal is forced false.
                        AnalyticsTracker.getInstance().trackConnection(connection, "Snippet");
                        startSnippet((TerminalSession) t, connectionProperties);

                        boolean isShared = (connectionProperties != null)
                                && (connectionProperties.getStartupSnippet() != null)
                                && (connectionProperties.getStartupSnippet().isShared());

                        AnalyticsTracker.getInstance().trackSnippetExecuted(isShared);
                        // snippet-only sessions run without showing the terminal
                        openTerminal = false;
                    }
                    break;
                }

                // Telnet gets analytics only, with no snippet, and keeps openTerminal true.
                case telnet: {
                    if (!mIsOnlySnippet) {
                        AnalyticsTracker.getInstance().trackConnection(connection, AvoTracker.ConnectionType.TELNET.toString());
                    }
                    break;
                }
            }

            // With premium features and the new-connection autocomplete setting on (true when
            // unset), stores the Active ordinal under "key_autocomplete_state" and then posts a
            // Holder on the event bus.
            if (AppSettings.getInstance().hasPremiumFeatures()) {
                SharedPreferences appSettings = AppSettings.getInstance().getSharedPreferences();
                boolean nedEnableAc = appSettings.getBoolean(mContext.getString(R.string.settings_key_enable_ac_for_new_connection), true);

                if (nedEnableAc) {
                    appSettings.edit().putInt("key_autocomplete_state", KeyTextView.KeyState.Active.ordinal()).apply();
                    EventBusProvider.getEventBus().post(new Holder());
                }
            }


            // The key for reading SecureStorage is built by PinCodeHelper.writeFlag from the same
            // constant used as the storage name.
            String value = PinCodeHelper.writeFlag(true, "6170705F6C6F636B6564");
            byte[] key = value.getBytes(StandardCharsets.UTF_8);
            SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();

            // The terminal opens only if openTerminal is still true and readFlag on the stored
            // value returns false.
            if (openTerminal && !PinCodeHelper.readFlag(new String(secureStorage.getBytes2("6170705F6C6F636B6564", key), StandardCharsets.UTF_8),
                    "6170705F6C6F636B6564", true)) {
                startLastActiveTerminalSession(mContext, mSessionId);
            }
        }

        /**
         * Builds the same intent as openActiveTerminalSession, using the listener's context and
         * the session id it was built with.
         */
        private void startLastActiveTerminalSession(Context context, int sessionId) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, TerminalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("parameter_history", sessionId).putExtras(bundle);
            context.startActivity(intent);
        }

        /**
         * Disconnects need no work in this listener.
         */
        @Override
        public void onSessionDisconnected(BaseSession t) {

        }
    }
}
