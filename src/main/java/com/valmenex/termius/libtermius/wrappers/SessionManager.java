/*
 * Keeps one app-wide manager in front of a bound SessionStorageService. Callers use it to create,
 * look up and close terminal, exec, SFTP, port-forwarding and host-chain sessions. Most calls are
 * forwarded to the service; while it is unbound they are skipped or return null or an empty list.
 * bindService starts and binds the service, and onServiceConnected stores it, cancels a pending
 * stop, posts a connected event and runs intent handlers queued meanwhile. Session ids come from
 * counters kept in shared preferences, and several methods synchronize on the manager instance.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.terminal.utils.Logger;
import com.valmenex.terminal.utils.TerminalLog;
import com.valmenex.termius.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.terminal.settings.ExecSessionConfig;
import com.server.auditor.ssh.client.terminal.settings.TerminalSettings;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity.IntentHandler;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.sessions.storage.SnippetExecutionResult;
import com.server.auditor.ssh.client.sessions.storage.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.text.Charsets;

public final class SessionManager implements ServiceConnection {

    /**
     * Preference keys for the last issued exec and terminal session ids. Because the values live
     * in shared preferences, ids keep rising across app restarts instead of starting again at 0.
     */
    public static final String EXEC_SESSION_COUNTER_KEY = "exec_session_counter";
    public static final String TERMINAL_SESSION_COUNTER_KEY = "terminal_session_counter";
    private static SessionManager sInstance;
    private static final String TAG = "SessionManager";
    /**
     * Set in onServiceConnected and cleared by onServiceDisconnected or
     * clearSessionStorageServiceBinder. While it is null, the forwarding methods below do nothing.
     */
    SessionStorageService mSessionStorageService;
    TerminalSessionHelper terminalSessionHelper = new TerminalSessionHelper();
    PortForwardingSessionHelper portForwardingSessionHelper = new PortForwardingSessionHelper();
    SftpSessionHelper sftpSessionHelper = new SftpSessionHelper();
    ExecSessionHelper execSessionHelper = new ExecSessionHelper();
    HostChainSessionHelper hostChainSessionHelper = new HostChainSessionHelper();
    /**
     * The race logger is handed to the terminal helper in the constructor and exposed by
     * getRaceLogger. The manager logger collects this class's Logger.log entries.
     */
    private StringBuilder sessionsRaceLogger = new StringBuilder();
    private StringBuilder mSessionManagerLogger = new StringBuilder();
    /**
     * Holds intent handlers that arrive before the service is bound, up to five at once.
     */
    private BlockingQueue<IntentHandler> mIntentHandlerBlockingQueue;

    /**
     * Creates the instance lazily on the first call.
     */
    public static SessionManager getInstance() {

        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    private SessionManager() {
        mIntentHandlerBlockingQueue = new ArrayBlockingQueue<>(5);
        terminalSessionHelper.setSessionsRaceLogger(sessionsRaceLogger);
    }

    public int allocateNextExecSessionId() {
        return allocateNextExecSessionId(null);
    }

    /**
     * The stored counter always advances, even when an explicit id is passed in. For example, with
     * 4 stored and null passed, 5 is stored and returned. With 4 stored and 12 passed, 5 is still
     * stored but 12 is returned.
     */
    public int allocateNextExecSessionId(@Nullable Integer execSessionId) {
        synchronized (this) {
            SharedPreferences sharedPreferences = AppSettings.getInstance().getPreferences();
            // A missing counter reads as -1, so the first id ever issued is 0.
            int sessionId = sharedPreferences.getInt(EXEC_SESSION_COUNTER_KEY, -1) + 1;
            sharedPreferences.edit().putInt(EXEC_SESSION_COUNTER_KEY, sessionId).apply();

            if (execSessionId == null) {
                execSessionId = sessionId;
            }
            return execSessionId;
        }
    }

    public int allocateNextTerminalSessionId(@NonNull Connection connection) {
        return allocateNextTerminalSessionId(null, connection);
    }

    /**
     * Issues an id the same way as the exec variant, then registers a new ActiveConnection under
     * that id with the service when it is bound.
     */
    public int allocateNextTerminalSessionId(@Nullable Integer terminalSessionId, @NonNull Connection connection) {
        synchronized (this) {
            SharedPreferences sharedPreferences = AppSettings.getInstance().getPreferences();
            int sessionId = sharedPreferences.getInt(TERMINAL_SESSION_COUNTER_KEY, -1) + 1;
            sharedPreferences.edit().putInt(TERMINAL_SESSION_COUNTER_KEY, sessionId).apply();

            if (terminalSessionId == null) {
                terminalSessionId = sessionId;
            }

            // The connection is wrapped in a new ActiveConnection carrying the chosen id. If the
            // input is already an ActiveConnection, its meta host address and meta port are
            // carried over as well.
            ActiveConnection activeConnection = new ActiveConnection(connection);
            activeConnection.setId(terminalSessionId);

            if (connection instanceof ActiveConnection){
                ActiveConnection activeConnectionToCopy = (ActiveConnection) connection;

                activeConnection.setMetaHostAddress(activeConnectionToCopy.getMetaHostAddress());
                activeConnection.setMetaPort(activeConnectionToCopy.getMetaPort());
            }

            // When the service is not bound, the counter still advances and the id is returned,
            // but no connection is registered.
            if (mSessionStorageService != null) {
                mSessionStorageService.allocateTerminalSessionId(terminalSessionId, activeConnection);
            }

            timber.log.Timber.d("allocateNextTerminalSessionId for %s; return sessionId = %d", connection.getHost(), sessionId);
            return terminalSessionId;
        }
    }

    /**
     * Returns true once start and bind have been requested. Returns false when the context is an
     * AppCompatActivity that is already resumed, or when an IllegalStateException is thrown.
     */
    public boolean bindService(@NonNull Context context) {
        try {
            if (!(context instanceof AppCompatActivity) || !((AppCompatActivity) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // Binding uses flag 0, which does not create the service, so startService is
                // called first whenever no service reference is held yet.
                if (mSessionStorageService == null) {
                    context.startService(new Intent(context, SessionStorageService.class));
                    context.bindService(new Intent(context, SessionStorageService.class), this, 0);
                } else {
                    context.bindService(new Intent(context, SessionStorageService.class), this, 0);
                }
                return true;
            }
        } catch (IllegalStateException e) {
            TerminalLog.ErrorReporter.logException(e);
        }
        return false;
    }

    public void clearSessionStorageServiceBinder() {
        timber.log.Timber.d("clearSessionStorageServiceBinder");
        mSessionStorageService = null;
    }

    /**
     * This method and the connect and disconnect methods below only forward to the service, and do
     * nothing while it is not bound.
     */
    public void closeHostChainSession(int hostChainId) {
        if (mSessionStorageService != null) {
            mSessionStorageService.closeHostChainSession(hostChainId);
        }
    }

    public void connectExecSession(@NonNull Connection connection, @NonNull ExecCommand command, @Nullable SessionCallback sessionCallback, @NonNull ExecSessionConfig execSessionConfig, boolean isSnippetSession) {
        if (mSessionStorageService != null) {
            mSessionStorageService.createExecSession(connection, command, sessionCallback, execSessionConfig, isSnippetSession);
        }
    }

    public void connectHostChainSession(@NonNull List<Host> hostChain, @NonNull LibTermiusInfoActivityController.InfoActivityRequest infoActivityRequest) {
        if (mSessionStorageService != null) {
            mSessionStorageService.createHostChainSession(hostChain, infoActivityRequest);
        }
    }

    public void connectPFSession(@NonNull Connection connection, @NonNull IPFRule ruleId, long sessionId) {
        if (mSessionStorageService != null) {
            mSessionStorageService.createPortForwardingSession(connection, ruleId, sessionId);
        }
    }

    public void connectSftpSession(@NonNull Connection connection, int sessionId, @NonNull SessionCallback callback) {
        timber.log.Timber.d("--- start connect sftp session");
        Logger.log(mSessionManagerLogger, TAG, "connectSftpSession");
        if (mSessionStorageService != null) {
            mSessionStorageService.createSftpSession(connection, sessionId, callback);
        }
    }

    public void connectTerminalSession(@NonNull Connection connection, @NonNull TerminalSettings sessionConfig, int sessionId,
                                       @Nullable SessionCallback callback, boolean saveLog, boolean jumpHost) {
        if (mSessionStorageService != null) {
            mSessionStorageService.createTerminalSession(connection, sessionConfig, sessionId, callback, saveLog, jumpHost);
        }
    }

    public void disconnectAllSessions() {
        Logger.log(mSessionManagerLogger, TAG, "disconnectAllSessions");
        if (mSessionStorageService != null) {
            mSessionStorageService.disconnectAllSession();
        }
    }

    public void disconnectAllSftpSessions() {
        if (mSessionStorageService != null) {
            mSessionStorageService.disconnectAllSftpSessions();
        }
    }

    public void disconnectAllTerminalSessions() {
        Logger.log(mSessionManagerLogger, TAG, "disconnectAllTerminalSessions");
        if (mSessionStorageService != null) {
            mSessionStorageService.disconnectAllTerminalSessions();
        }
    }

    public void disconnectPFSession(long sessionId) {
        if (mSessionStorageService != null) {
            mSessionStorageService.disconnectPFRule(sessionId);
        }
    }

    public void disconnectSftpSession(long sessionId, boolean disconnectAttachedSession) {
        if (mSessionStorageService != null) {
            mSessionStorageService.disconnectSftpSession(sessionId, disconnectAttachedSession);
        }
    }

    public void disconnectTerminalSession(@NonNull Connection connection) {
        if (mSessionStorageService != null) {
            mSessionStorageService.disconnectTerminalSession(connection);
        }
    }

    public void disconnectTerminalSession(int sessionId) {
        if (mSessionStorageService != null) {
            mSessionStorageService.disconnectTerminalSession(sessionId);
        }
    }

    /**
     * Queues the handler and runs the queue right away when the service is already bound.
     * Otherwise the handler waits until onServiceConnected drains it.
     */
    public void enqueueIntentHandler(IntentHandler intentHandler) {
        if (mIntentHandlerBlockingQueue == null) {
            mIntentHandlerBlockingQueue = new ArrayBlockingQueue<>(5);
        }
        try {
            // put blocks while five handlers are already pending. If the wait is interrupted, this
            // handler is dropped and only the stack trace is printed.
            mIntentHandlerBlockingQueue.put(intentHandler);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Draining here and in onServiceConnected both lock the manager, so two drains started
        // from these methods never run at the same time.
        synchronized (this) {
            if (mSessionStorageService != null) {
                performQueuedIntents();
            }
        }
    }

    /**
     * An unbound service is logged as an error and null is returned. The
     * getTerminalConnectionHolder and getTerminalSession lookups below follow the same pattern.
     */
    @Nullable
    public ActiveConnection getActiveConnection(int connectionId) {
        if (mSessionStorageService == null) {
            timber.log.Timber.e("getTerminalSession() and mSessionStorageService = null");
        }

        return mSessionStorageService != null ? mSessionStorageService.getActiveConnection(connectionId) : null;
    }

    @NonNull
    public synchronized List<ActiveConnection> getActiveTerminalConnection() {
        if (mSessionStorageService == null) {
            timber.log.Timber.e("getActiveTerminalConnection() and mSessionStorageService  = null");

            // Each call without a service returns a new empty list, so callers never share it.
            return new CopyOnWriteArrayList<>();
        }
        return mSessionStorageService.getActiveTerminalConnection();
    }

    @Nullable
    public FileSystemSession getLibTermiusSftpSession(int sessionId) {
        return mSessionStorageService != null ? mSessionStorageService.getLibTermiusSftpSession(sessionId) : null;
    }

    @Nullable
    public PortForwardingSession getPFSessionById(long sessionId) {
        return mSessionStorageService != null ? mSessionStorageService.getBackgroundSession(sessionId) : null;
    }

    @NonNull
    public List<Integer> getPFSessionsIds() {
        if (mSessionStorageService == null) {
            return new ArrayList<>();
        }
        return mSessionStorageService.getPFRulesIds();
    }

    public StringBuilder getRaceLogger() {
        return sessionsRaceLogger;
    }

    @NonNull
    public List<Integer> getSFTPSessionIds() {
        if (mSessionStorageService == null) {
            return new ArrayList<>();
        }
        return mSessionStorageService.getSftpSessionIds();
    }

    public StringBuilder getSessionManagerLogger() {
        return mSessionManagerLogger;
    }

    public String getSessionStorageServiceString() {
        return mSessionStorageService != null ? mSessionStorageService.toString() : "SessionStorageService is null";
    }

    /**
     * Returns null when the service is not bound, even though the method is not marked nullable.
     */
    public SnippetExecutionResult getSnippetExecutionResult(int sessionId) {
        return mSessionStorageService != null ? mSessionStorageService.getSnippetExecutionResult(sessionId) : null;
    }

    @Nullable
    public TerminalConnectionHolder getTerminalConnectionHolder(int connectionId) {
        if (mSessionStorageService == null) {
            timber.log.Timber.e("getTerminalSession() and mSessionStorageService = null");
        }

        return mSessionStorageService != null ? mSessionStorageService.getTerminalConnectionHolder(connectionId) : null;
    }

    @Nullable
    public app.terminal.core.session.TerminalSession getTerminalSession(int connectionId) {
        if (mSessionStorageService == null) {
            timber.log.Timber.e("getTerminalSession() and mSessionStorageService = null");
        }

        return mSessionStorageService != null ? mSessionStorageService.getTerminalSession(connectionId) : null;
    }

    @NonNull
    public List<Integer> getTerminalSessionIds() {
        if (mSessionStorageService == null) {
            Logger.log(mSessionManagerLogger, TAG, "getTerminalSessionIDs returns new ArrayList()");
            return new ArrayList<>();
        }
        return mSessionStorageService.getTerminalSessionIds();
    }

    public boolean isSessionStorageServiceNull() {
        return mSessionStorageService == null;
    }

    @Override
    public synchronized void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.log(mSessionManagerLogger, TAG, "onServiceConnected");
        // The binder is cast to SessionStorageServiceBinder, so binding to any other binder type
        // throws ClassCastException here.
        mSessionStorageService = ((SessionStorageService.SessionStorageServiceBinder) iBinder).getService();
        // Any stop the service has scheduled is cancelled before the connected event is posted.
        mSessionStorageService.cancelPendingStop();
        EventBus.getDefault().post(new OnSessionStorageServiceConnectedEvent());
        // Runs the handlers queued while the service was unbound, now that the service reference
        // is set.
        performQueuedIntents();
    }

    /**
     * Only the reference is cleared. Handlers still in the queue stay there until the next
     * connect.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.log(mSessionManagerLogger, TAG, "onServiceDisconnected");
        mSessionStorageService = null;
    }

    /**
     * Polls and runs handlers one at a time on the calling thread. The flag in secure storage is
     * read again before each handler, so handlers still queued when the check ends the loop wait
     * for a later call.
     */
    public void performQueuedIntents() {
        // The IV is the UTF-8 bytes of PinCodeHelper.writeFlag's result, and it is used below to
        // read the stored flag.
        byte[] keyIV = PinCodeHelper.writeFlag(true, "6170705F6C6F636B6564").getBytes(Charsets.UTF_8);
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();

        // queued handlers run only while the pin code lock check is not set
        while (!mIntentHandlerBlockingQueue.isEmpty() && !PinCodeHelper.readFlag(new String(secureStorage.getBytes("6170705F6C6F636B6564", keyIV), Charsets.UTF_8), "6170705F6C6F636B6564", true)) {
            // poll can return null if another thread empties the queue between isEmpty and poll,
            // so a null result is skipped.
            IntentHandler intentHandler = mIntentHandlerBlockingQueue.poll();
            if (intentHandler != null) {
                intentHandler.handleIntent();
            }
        }
    }

    public void putSnippetExecutionResult(int sessionId, @NonNull SnippetExecutionResult execSnippetResult) {
        if (mSessionStorageService != null) {
            mSessionStorageService.putSnippetExecutionResult(sessionId, execSnippetResult);
        }
    }

    /**
     * openNotification and closeNotification are forwarded only while the service is bound.
     */
    public void startForeground() {
        if (mSessionStorageService != null) {
            mSessionStorageService.openNotification();
        }
    }

    public void stopForeground() {
        if (mSessionStorageService != null) {
            mSessionStorageService.closeNotification();
        }
    }

    /**
     * Unbinds only while a service reference is held. The reference itself is not cleared here;
     * clearSessionStorageServiceBinder or onServiceDisconnected does that.
     */
    public void unbindService(@NonNull Context context) {
        if (mSessionStorageService != null) {
            Logger.log(mSessionManagerLogger, TAG, "unbindService");

            context.unbindService(this);
        }
    }

    public void updateActiveConnection(int connectionId, @NonNull ActiveConnection activeConnection) {
        if (mSessionStorageService != null) {
            mSessionStorageService.updateActiveConnection(connectionId, activeConnection);
        }
    }

    public void updateNotification(int sessionId) {
        if (mSessionStorageService != null) {
            mSessionStorageService.updateNotification(sessionId);
        }
    }

    /**
     * Empty event that onServiceConnected posts on the EventBus after the service is stored. As a
     * non-static inner class, each instance is tied to the manager that created it.
     */
    public class OnSessionStorageServiceConnectedEvent {

    }
}
