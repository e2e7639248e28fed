/*
 * Keeps every live SSH-related session in int-keyed maps and runs the Android service that holds
 * them: terminal holders (with their ActiveConnection), SFTP, exec, port-forwarding and host-chain
 * sessions, plus snippet results. Most create, close and list calls are passed on to helpers on
 * the SessionManager singleton, while the save methods write into the maps and refresh the
 * foreground notification from the terminal, SFTP and port-forwarding counts. onCreate must run
 * first, since it sets up the handler, preferences and notification helper that later calls use.
 * It also registers a network callback that tracks the latest available network and closes
 * sessions tied to a lost one, and holds a partial wake lock. A binding cancels any delayed
 * self-stop, an unbind with no sessions schedules one, and an event-bus timeout can disconnect
 * everything.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.termius.libtermius.SshAgentStorage;
import com.valmenex.termius.libtermius.SshAgentStorageObserver;
import com.valmenex.termius.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.terminal.utils.Logger;
import com.valmenex.terminal.utils.TerminalLog;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.sessions.events.KeyChooserStartEvent;
import com.server.auditor.ssh.client.sessions.events.SessionTimeoutEvent;
import com.server.auditor.ssh.client.sessions.storage.SessionStorage;
import com.server.auditor.ssh.client.sessions.storage.SnippetExecutionResult;
import com.server.auditor.ssh.client.sessions.storage.TerminalConnectionHolder;
import com.server.auditor.ssh.client.sessions.storage.notification.NotificationHelper;
import com.server.auditor.ssh.client.sessions.storage.notification.NotificationType;
import com.server.auditor.ssh.client.terminal.settings.ExecSessionConfig;
import com.server.auditor.ssh.client.terminal.settings.TerminalSettings;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.terminal.core.session.TerminalSession;
import app.terminal.core.session.model.type.SessionType;
import logging.core.AppLogger;

public class SessionStorageService extends Service implements SessionStorage {

    public static final String TAG_WAKE_LOCK = "Termius:wake_lock";
    /**
     * Intent extra holding the id of the session to close, read by getExtraId for the two close
     * actions below.
     */
    public static final String EXTRA_CONNECTION_ID_CLOSE = "connection_close_item";
    public static final String NOTIFICATION_ENABLED_KEY = "notification";
    public static final String EXPANDED_NOTIFICATIONS_ENABLED_KEY = "expanded_notifications";
    public static final String ACTION_CLOSE_CHOSEN_CONNECTION = "action_close_chosen_connection";
    public static final String ACTION_CLOSE_PF_RULE = "action_close_port_forwarding_rule";

    /**
     * Returns -1 when the extra is absent, and onStartCommand treats -1 as nothing to close.
     */
    protected long getExtraId(@NonNull Intent intent) {
        return intent.getLongExtra(EXTRA_CONNECTION_ID_CLOSE, -1);
    }

    private final SessionStorageServiceBinder mBinder = new SessionStorageServiceBinder();

    /**
     * Session maps are keyed by int, so the long ids passed to the save and get methods are
     * narrowed with an (int) cast and only their low 32 bits act as the key.
     */
    final SparseArray<TerminalConnectionHolder> mTerminalSessions = new SparseArray<>();
    final SparseArray<FileSystemSession> mLibTermiusSftpSessions = new SparseArray<>();
    /**
     * Exec and host-chain sessions are not counted by isSessionsExisted, so they neither keep the
     * notification up nor block the delayed stop.
     */
    final SparseArray<ExecSession> execSessions = new SparseArray<>();
    final SparseArray<PortForwardingSession> mPortForwardedSessions = new SparseArray<>();
    final SparseArray<HostChainSession> mHostChainSessions = new SparseArray<>();
    private final SparseArray<SnippetExecutionResult> mSnippetExecutionResults =
            new SparseArray<>();
    /**
     * Created in onCreate and used only to post and remove the delayed stopSelf runnable.
     */
    private Handler mHandler;
    /**
     * Set by onUnbind, and cleared with its callback removed by onBind or cancelPendingStop.
     */
    private Runnable pendingStop = null;

    private AppSharedPreferences mSharedPreferences;
    NotificationHelper mNotificationHelper;

    /**
     * Stays null if PowerManager is unavailable, so every use checks it first.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Non-null while a background timeout runs; startBackgroundTimer uses this to refuse a second
     * timer.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Timeout in milliseconds for WakeLock.acquire: 1,000,000,000 ms is about 11.6 days, after
     * which the system releases the lock by itself.
     */
    private static final long WAKE_ACQUIRE = 1000000000;
    final LibTermiusInfoActivityController mInfoActivityController =
            new LibTermiusInfoActivityController();

    private SshAgentStorage mSshAgentStorage;

    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * String form of the network last reported available; reset to "" when that same network is
     * lost, and stamped onto each terminal session saved.
     */
    private String availableNetwork = "";

    /**
     * Maps a session type from a notification action to its disconnect call; FileSystem also
     * removes the session, and any other type does nothing.
     */
    private void disconnectSession(SessionType sessionType, int id) {
        switch (sessionType) {
            case Terminal:
                disconnectTerminalSession(id);
                break;
            case FileSystem:
                disconnectSftpSession(id, true);
                break;
            case Background:
                disconnectPFRule(id);
                break;
        }
    }

    private void initSshAgentStorage() {
        SshAgentStorageObserver sshAgentStorageObserver = new SshAgentStorageObserver() {
            @Override
            public void onStateChanged(int eventType) {
                AppLogger.log("--- SshAgentStorageObserver onStateChanged eventType " + eventType);
            }
        };
        mSshAgentStorage = new SshAgentStorage(sshAgentStorageObserver);
    }

    /**
     * Only terminal, SFTP and port-forwarding sessions count here; notification updates and the
     * delayed stop depend on this answer.
     */
    private boolean isSessionsExisted() {
        return mTerminalSessions.size() != 0 ||
                mLibTermiusSftpSessions.size() != 0 ||
                mPortForwardedSessions.size() != 0;
    }

    /**
     * Reserves the terminal slot with its ActiveConnection before any TerminalSession exists;
     * saveTerminalSession later fills this same holder. Any holder already under this id is
     * replaced.
     */
    public void allocateTerminalSessionId(int sessionId, ActiveConnection activeConnection) {
        TerminalConnectionHolder terminalConnectionHolder = new TerminalConnectionHolder();
        terminalConnectionHolder.setActiveConnection(activeConnection);
        mTerminalSessions.put(sessionId, terminalConnectionHolder);
    }

    /**
     * Same cancellation that onBind performs, for callers that need to keep the service alive
     * without binding.
     */
    void cancelPendingStop() {
        if (pendingStop != null) {
            mHandler.removeCallbacks(pendingStop);
            pendingStop = null;
            AppLogger.log("SessionManager: SessionStorageService cancelPendingStop");
        }
    }

    /**
     * Receives the lost network's string from onLostNetwork and hands it to the terminal helper.
     */
    public void closeAllRemoteTerminalSessions(String network) {
        SessionManager.getInstance().terminalSessionHelper
                .closeAllRemoteTerminalSessions(network);
    }

    public void closeHostChainSession(int sessionId) {
        SessionManager.getInstance().hostChainSessionHelper.closeHostChainSession(sessionId);
    }

    public void closeNotification() {
        stopForeground(true);
        mNotificationHelper.hide();
    }

    /**
     * The exec id comes from SessionManager here, unlike the terminal and SFTP calls where the
     * caller supplies the id.
     */
    public void createExecSession(Connection connection, ExecCommand execItem,
                                  SessionCallback sessionCallback, ExecSessionConfig execSessionConfig, boolean showTrialDialog) {
        int sessionId = SessionManager.getInstance().allocateNextExecSessionId();
        SessionManager.getInstance().execSessionHelper
                .createExecSession(connection, execItem, sessionId, sessionCallback,
                        execSessionConfig, showTrialDialog);
    }

    public void createHostChainSession(List<Host> hosts, LibTermiusInfoActivityController.InfoActivityRequest request) {
        SessionManager.getInstance().hostChainSessionHelper
                .createHostChainSession(hosts, request);
    }

    public void createPortForwardingSession(Connection connection, IPFRule IPFRule, long sessionId) {
        SessionManager.getInstance().portForwardingSessionHelper
                .createPortForwardingSession(connection, IPFRule, sessionId);
    }

    public void createSftpSession(Connection connection, int sessionId, SessionCallback sessionCallback) {
        SessionManager.getInstance().sftpSessionHelper.createSftpSession(connection, sessionId,
                sessionCallback);
    }

    public void createTerminalSession(Connection connection, TerminalSettings config, int sessionId,
                                      SessionCallback sessionCallback, boolean isNewConnection, boolean showTrialDialog) {
        SessionManager.getInstance().terminalSessionHelper.createTerminalSession(connection,
                config, sessionId, sessionCallback, isNewConnection, showTrialDialog);

        // Tracked once the helper call returns, with the same trial-dialog flag the helper
        // received.
        AnalyticsTracker.getInstance().trackConnection(connection, showTrialDialog);
    }

    /**
     * Overload with no particular network; onLostNetwork uses the String overload with the lost
     * network's name.
     */
    public void disconnectAllPFRules() {
        disconnectAllPFRules("");
    }

    /**
     * Runs terminal, then SFTP, then port-forwarding disconnects; used by onDestroy and when the
     * background timer finishes.
     */
    public void disconnectAllSession() {
        disconnectAllTerminalSessions();
        disconnectAllSftpSessions();
        disconnectAllPFRules();
    }

    public void disconnectAllSftpSessions() {
        disconnectAllSftpSessions("");
    }

    public void disconnectAllTerminalSessions() {
        SessionManager.getInstance().terminalSessionHelper.disconnectAllTerminalSessions();
    }

    public void disconnectPFRule(long sessionId) {
        SessionManager.getInstance().portForwardingSessionHelper
                .disconnectPortForwardingSession(sessionId);
    }

    public void disconnectSftpSession(long sessionId, boolean removeSession) {
        SessionManager.getInstance().sftpSessionHelper.disconnectSftpSession(sessionId,
                removeSession);
    }

    public void disconnectTerminalSession(int sessionId) {
        SessionManager.getInstance().terminalSessionHelper.disconnectTerminalSession(sessionId);
    }

    /**
     * Returns null when no holder exists for the id, or when the holder has no ActiveConnection
     * set.
     */
    public ActiveConnection getActiveConnection(int sessionId) {
        TerminalConnectionHolder terminalConnectionHolder =
                mTerminalSessions.get(sessionId, null);

        if (terminalConnectionHolder != null) {
            return terminalConnectionHolder.getActiveConnection();
        }
        return null;
    }

    public List<ActiveConnection> getActiveTerminalConnection() {
        return SessionManager.getInstance().terminalSessionHelper
                .getActiveTerminalConnection();
    }

    public PortForwardingSession getBackgroundSession(long sessionId) {
        // SparseArray.get without a default returns null for an unknown id.
        return mPortForwardedSessions.get((int) sessionId);
    }

    public ExecSessionHelper getExecSessionHelper() {
        return SessionManager.getInstance().execSessionHelper;
    }

    public HostChainSession getHostChainSession(int sessionId) {
        return mHostChainSessions.get(sessionId, null);
    }

    public LibTermiusInfoActivityController getInfoActivityController() {
        return mInfoActivityController;
    }

    public FileSystemSession getLibTermiusSftpSession(long sessionId) {
        return mLibTermiusSftpSessions.get((int) sessionId);
    }

    public List<Integer> getPFRulesIds() {
        return SessionManager.getInstance().portForwardingSessionHelper.getPFRulesIds();
    }

    public List<Integer> getSftpSessionIds() {
        return SessionManager.getInstance().sftpSessionHelper.getSftpSessionIds();
    }

    public SnippetExecutionResult getSnippetExecutionResult(int sessionId) {
        return mSnippetExecutionResults.get(sessionId, null);
    }

    public SshAgentStorage getSshAgentStorage() {
        return mSshAgentStorage;
    }

    public TerminalConnectionHolder getTerminalConnectionHolder(int sessionId) {
        return mTerminalSessions.get(sessionId, null);
    }

    /**
     * Null when there is no holder yet or the holder was only reserved by
     * allocateTerminalSessionId and has no session.
     */
    public TerminalSession getTerminalSession(long sessionId) {
        TerminalConnectionHolder terminalConnectionHolder = mTerminalSessions.get((int) sessionId);
        if (terminalConnectionHolder != null && terminalConnectionHolder.getTerminalSession() != null) {
            return terminalConnectionHolder.getTerminalSession();
        }
        return null;
    }

    public TerminalSessionHelper getTerminalSessionHelper() {
        return SessionManager.getInstance().terminalSessionHelper;
    }

    public List<Integer> getTerminalSessionIds() {
        return SessionManager.getInstance().terminalSessionHelper.getTerminalSessionIds();
    }

    /**
     * Cancelling the pending stop here means a client that binds within the 10-second window keeps
     * the service running.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (pendingStop != null) {
            mHandler.removeCallbacks(pendingStop);
            pendingStop = null;
            AppLogger.log("SessionManager: SessionStorageService onBind cancel stop");
        }
        AppLogger.log("SessionManager: SessionStorageService onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before anything else so onUnbind, onBind and cancelPendingStop always find a
        // handler.
        mHandler = new Handler();
        mConnectivityManager = (ConnectivityManager) TermiusApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                AppLogger.log("---NetworkCallback onAvailable network %s", network);
                // Each newly available network overwrites the previous value, so with several
                // networks the latest report wins.
                availableNetwork = network.toString();
                super.onAvailable(network);
            }

            @Override
            public void onLosing(@NonNull Network network, int maxMsToLive) {
                AppLogger.log("---NetworkCallback onLosing network %s; maxMsToLive %d", network, maxMsToLive);
                super.onLosing(network, maxMsToLive);
            }

            @Override
            public void onLost(@NonNull Network network) {
                AppLogger.log("---NetworkCallback onLost network %s", network);
                // Clears the remembered network only when it is the one lost; sessions tied to the
                // lost network are closed either way.
                if (availableNetwork.equals(network.toString())) {
                    availableNetwork = "";
                }
                onLostNetwork(network.toString());
                super.onLost(network);
            }
        };

        // Builder with no added requirements; callbacks feed availableNetwork and onLostNetwork.
        NetworkRequest request = new NetworkRequest.Builder().build();
        mConnectivityManager.registerNetworkCallback(request, mNetworkCallback);

        AppLogger.log("SessionManager: SessionStorageService onCreate()");

        mSharedPreferences = AppSettings.getInstance().getAppSharedPreferences();
        mNotificationHelper =
                new NotificationHelper(getApplicationContext());

        initSshAgentStorage();
        // Registration lets the @Subscribe methods below receive timeout and key-chooser events.
        EventBusProvider.getInstance().register(this);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // A partial wake lock keeps the CPU running with the screen off, so sessions stay
            // connected in the background.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_WAKE_LOCK);
        }
        if (mWakeLock != null) {
            mWakeLock.acquire(WAKE_ACQUIRE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no network callback fires while sessions are being torn down.
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        super.onDestroy();
        // Checked with isHeld because the timed acquire may already have expired, and releasing an
        // unheld reference-counted lock throws.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Runs before disconnectAllSession, while the maps still hold sessions.
        updateNotification(NotificationType.NOTIFICATION_DESTROY_SERVICE);
        disconnectAllSession();
        // Clears the binder reference kept by SessionManager, so the singleton no longer hands out
        // this destroyed service.
        SessionManager.getInstance().clearSessionStorageServiceBinder();
        EventBusProvider.getInstance().unregister(this);
        // Disposed once and nulled so a second teardown does not dispose it again.
        if (mSshAgentStorage != null) {
            mSshAgentStorage.dispose();
            mSshAgentStorage = null;
        }
    }

    /**
     * Terminal sessions go through the remote-close path while SFTP and port forwarding use their
     * network-filtered disconnects, all given the same network string.
     */
    public void onLostNetwork(String network) {
        closeAllRemoteTerminalSessions(network);
        disconnectAllSftpSessions(network);
        disconnectAllPFRules(network);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A restart with a null intent or an empty action only logs.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (ACTION_CLOSE_CHOSEN_CONNECTION.equals(intent.getAction())) {
                long closeId = getExtraId(intent);
                if (closeId != -1) {
                    // The close id comes from a notification action and is narrowed to the int
                    // session key.
                    disconnectSession(SessionType.Terminal, (int) closeId);
                }
            } else if (ACTION_CLOSE_PF_RULE.equals(intent.getAction())) {
                long closeId = getExtraId(intent);
                if (closeId != -1) {
                    disconnectSession(SessionType.Background, (int) closeId);
                }
            }
        }
        AppLogger.log("SessionManager: SessionStorageService onStartCommand");
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service on
        // its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With terminal, SFTP or port-forwarding sessions open, no stop is scheduled and the
        // service stays alive after the last unbind.
        if (!isSessionsExisted()) {
            AppLogger.log("SessionManager: SessionStorageService onUnbind pending stop");
            // Any earlier stop runnable is removed first so only one delayed stop is ever pending.
            if (pendingStop != null) {
                mHandler.removeCallbacks(pendingStop);
            }
            pendingStop = () -> {
                AppLogger.log("SessionManager: SessionStorageService onUnbind stopSelf");
                stopSelf();
            };
            // 10000 ms grace period: for example, an unbind followed by a bind 4 seconds later
            // cancels the stop in onBind.
            mHandler.postDelayed(pendingStop, 10000);
        }
        return super.onUnbind(intent);
    }

    public void openNotification() {
        // Notifications default to enabled when the preference was never written.
        boolean isNotificationEnabled = mSharedPreferences.getBoolean(NOTIFICATION_ENABLED_KEY, true);

        if (!isNotificationEnabled || !isSessionsExisted()) {
            return;
        }

        // Built with NOTIFICATION_NONE and the current terminal, SFTP and port-forwarding counts.
        Notification notification = mNotificationHelper
                .createNotification(NotificationType.NOTIFICATION_NONE, mTerminalSessions.size(),
                        mLibTermiusSftpSessions.size(), mPortForwardedSessions.size());

        // A fixed notification id means repeated calls replace the single foreground notification
        // rather than adding one.
        startForeground(NotificationHelper.NOTIFICATION_ID, notification);
    }

    public void putSnippetExecutionResult(int sessionId, SnippetExecutionResult result) {
        mSnippetExecutionResults.put(sessionId, result);
    }

    @Override
    public void saveExecSession(long sessionId, ExecSession execSession) {
        // Unlike SFTP and port-forwarding saves, storing an exec session does not touch the
        // notification.
        execSessions.put((int) sessionId, execSession);
    }

    public void saveHostChainSession(long sessionId, HostChainSession hostChainSession) {
        mHostChainSessions.put((int) sessionId, hostChainSession);
    }

    @Override
    public void saveLibTermiusSftpSession(long sessionId, FileSystemSession libTermiusSftpSession) {
        mLibTermiusSftpSessions.put((int) sessionId, libTermiusSftpSession);
        // Refreshed after the put so the count includes the new SFTP session.
        updateNotification(NotificationType.NOTIFICATION_START_SFTP_SESSION);
    }

    @Override
    public void savePFSession(long sessionId, PortForwardingSession portForwardingSession) {
        mPortForwardedSessions.put((int) sessionId, portForwardingSession);
        updateNotification(NotificationType.NOTIFICATION_START_PORT_FORWARDING);
        // Listeners are told after the map and notification already reflect the new rule.
        SessionManager.getInstance().portForwardingSessionHelper.notifyConnectionsChanged();
    }

    @Override
    public void saveTerminalSession(long sessionId, TerminalSession terminalSession,
                                    boolean isNewConnection) {
        // Reuses a holder reserved by allocateTerminalSessionId, keeping its ActiveConnection, or
        // creates an empty one.
        TerminalConnectionHolder terminalConnectionHolder = mTerminalSessions.get((int) sessionId);
        if (terminalConnectionHolder == null) {
            terminalConnectionHolder = new TerminalConnectionHolder();
            this.mTerminalSessions.put((int) sessionId, terminalConnectionHolder);
        }
        AppLogger.log("---NetworkCallback saveTerminalSession availableNetwork %s", availableNetwork);
        // Tags the session with the network current at save time; onLostNetwork closes sessions by
        // this tag.
        terminalSession.setNetwork(availableNetwork);
        terminalConnectionHolder.setTerminalSession(terminalSession);
        Logger.log(SessionManager.getInstance().getRaceLogger(), "SessionStorageService",
                String.format("put session id %d in %s",
                        sessionId, SessionManager.getInstance().getSessionStorageServiceString()));
        // Reconnects into an existing slot skip the start-connection notification, but connection
        // listeners are still told.
        if (isNewConnection) {
            updateNotification(NotificationType.NOTIFICATION_START_CONNECTION);
        }
        SessionManager.getInstance().terminalSessionHelper.notifyConnectionsChanged();
    }

    /**
     * Starts at most one timer: a negative timeout turns it off, and it is skipped when no
     * terminal or port-forwarding sessions are open (SFTP alone does not count). The interval
     * equals the timeout, so nothing useful ticks; for example, timeout 60000 ends all sessions
     * about 60 seconds later unless a KeyChooserStartEvent cancels it first. A timeout of 0 ends
     * at once.
     */
    @Subscribe
    public void startBackgroundTimer(SessionTimeoutEvent sessionTimeoutEvent) {
        if (sessionTimeoutEvent.timeout < 0) {
            return;
        }

        boolean isNoSessionsExisted = mTerminalSessions.size() == 0 && mPortForwardedSessions.size() == 0;

        if (isNoSessionsExisted || mCountDownTimer != null) {
            return;
        }

        mCountDownTimer = new CountDownTimer(sessionTimeoutEvent.timeout, sessionTimeoutEvent.timeout) {
            @Override
            public void onTick(long millisUntilFinished) {
                //no implementation necessary
            }

            @Override
            public void onFinish() {
                // Cleared before disconnecting so a later timeout event can start a fresh timer.
                mCountDownTimer = null;
                disconnectAllSession();
            }
        };
        mCountDownTimer.start();
    }

    @Subscribe
    public void stopBackgroundTimer(KeyChooserStartEvent keyChooserStartEvent) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Only updates an existing holder and never creates one; allocateTerminalSessionId is what
     * reserves a new slot.
     */
    public void updateActiveConnection(int sessionId, ActiveConnection activeConnection) {
        TerminalConnectionHolder tempTerminalConnectionHolder =
                mTerminalSessions.get(sessionId);
        if (tempTerminalConnectionHolder != null) {
            tempTerminalConnectionHolder.setActiveConnection(activeConnection);
            mTerminalSessions.put(sessionId, tempTerminalConnectionHolder);
        }
    }

    public void updateNotification(NotificationType notificationType) {
        // When notifications are off this returns without hiding anything, so an existing
        // foreground notification stays as it was.
        boolean isNotificationEnabled = mSharedPreferences.getBoolean(NOTIFICATION_ENABLED_KEY, true);

        if (!isNotificationEnabled) {
            return;
        }

        // With no counted sessions the service leaves the foreground; a failure there is logged
        // and the notification is still hidden.
        if (!isSessionsExisted()) {
            try {
                stopForeground(true);
            } catch (Exception e) {
                TerminalLog.INSTANCE.logException(e);
            }
            mNotificationHelper.hide();

            return;
        }

        // Rebuilt from the current counts with the event type supplied by the caller.
        Notification notification = mNotificationHelper
                .createNotification(notificationType, mTerminalSessions.size(),
                        mLibTermiusSftpSessions.size(), mPortForwardedSessions.size());

        startForeground(NotificationHelper.NOTIFICATION_ID, notification);
    }

    public void disconnectAllPFRules(String network) {
        SessionManager.getInstance().portForwardingSessionHelper.disconnectAllPFRules(network);
    }

    public void disconnectAllSftpSessions(String network) {
        SessionManager.getInstance().sftpSessionHelper.disconnectAllSftpSessions(network);
    }

    /**
     * Disconnects by Connection instead of by session id.
     */
    public void disconnectTerminalSession(Connection connection) {
        SessionManager.getInstance().terminalSessionHelper.disconnectTerminalSession(connection);
    }

    /**
     * Refreshes one connection's entry from its ActiveConnection without calling startForeground;
     * if the id has no ActiveConnection, nothing changes.
     */
    public void updateNotification(int sessionId) {
        boolean isNotificationEnabled = mSharedPreferences.getBoolean(NOTIFICATION_ENABLED_KEY, true);

        if (!isNotificationEnabled) {
            return;
        }

        if (!isSessionsExisted()) {
            stopForeground(true);
            mNotificationHelper.hide();

            return;
        }

        ActiveConnection activeConnection = getActiveConnection(sessionId);
        if (activeConnection != null) {
            mNotificationHelper
                    .updateConnectionNotification(activeConnection, sessionId,
                            activeConnection.getOsModelType());
        }
    }

    /**
     * Returned from onBind; getService hands in-process clients this service instance directly.
     */
    public class SessionStorageServiceBinder extends Binder {

        public SessionStorageService getService() {
            return SessionStorageService.this;
        }
    }
}
