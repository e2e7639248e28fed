/*
 * Reacts to state changes of one terminal session, keyed by an id that looks up its
 * ActiveConnection and session in SessionManager. Most methods first fetch that ActiveConnection,
 * then update its status, the notification icon, history records, the host database or the
 * EventBus. onConnect does not finish the connected path itself: it installs a one-shot listener
 * on sshOptions and only then calls sshOptions.onSuccess() for ssh, local and telnet connections.
 * onDisconnect and onFailed both remove the session through TerminalSessionHelper, so a connect
 * callback that runs later finds no session and does nothing.
 */
package com.valmenex.termius.libtermius.wrappers

import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport
import com.valmenex.terminal.utils.Logger
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.history.ConnectionStatus
import app.terminal.type.OsType
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.session.SessionCallback
import com.server.auditor.ssh.client.terminal.events.ConnectionsChangedEvent
import com.server.auditor.ssh.client.session.events.SessionConnectedEvent
import com.server.auditor.ssh.client.ssh.terminal.completion.CompletionSaver
import com.server.auditor.ssh.client.utils.EventBus
import app.terminal.core.session.model.type.SessionType
import app.terminal.core.session.common.listener.state.SessionStateListener
import app.terminal.type.TransportType
import app.terminal.core.session.TerminalSession
import logging.core.AppLogger

class ConnectLibTermiusTerminalSessionListener(
    private val id: Int,
    private val sshOptions: SshOptions,
    private val terminalSessionHelper: TerminalSessionHelper,
    private val terminalSession: TerminalSession,
    private val onSessionCreatedListener: SessionCallback
) : SessionStateListener {
    /**
     * Does nothing if SessionManager has no active connection for this id; otherwise marks it as a
     * success before any connect work runs.
     */
    override fun onConnect() {
        val activeConnection = SessionManager.getInstance().getActiveConnection(id)
        activeConnection?.let {
            it.connectionStatus = ConnectionStatus.success
            sshOptions.connectListener = SshOptions.LibTermiusConnectListener {
                // The stored listener is set to null on its first run, so sshOptions no longer
                // holds it afterwards.
                sshOptions.connectListener = null
                // A null session here means a disconnect or failure has already removed it, so the
                // rest is skipped and only logged.
                if (SessionManager.getInstance().getTerminalSession(id) != null) {
                    Logger.log(
                        terminalSessionHelper.sessionsRaceLogger,
                        "TerminalSessionHelper",
                        String.format("onConnect session id %d", id)
                    )
                    // Icon choice: the host's OS type when the host row exists, Android for local
                    // connections; in every other case, or if the session is no longer connected,
                    // the icon is left unchanged.
                    if (it.hostId != null) {
                        val host = ServiceLocator.getInstance().hostsDb.getItemByLocalId(
                            it.hostId.toLong()
                        ) as HostDBModel?
                        if (terminalSession.isConnected() && host != null) {
                            SessionManager.getInstance().mSessionStorageService?.mNotificationHelper?.updateNotificationIcon(
                                it, id, host.osModelType
                            )
                        } else if (terminalSession.isConnected() && it.type === ConnectionType.local) {
                            SessionManager.getInstance().mSessionStorageService?.mNotificationHelper?.updateNotificationIcon(
                                it,
                                id,
                                OsType.Android
                            )
                        }
                    } else if (terminalSession.isConnected() && it.type === ConnectionType.local) {
                        SessionManager.getInstance().mSessionStorageService?.mNotificationHelper?.updateNotificationIcon(
                            it,
                            id,
                            OsType.Android
                        )
                    }
                    // The callback runs before the ConnectionsChangedEvent, which is posted before
                    // the SessionConnectedEvent.
                    onSessionCreatedListener.onSessionConnected(terminalSession)
                    Logger.log(
                        terminalSessionHelper.sessionsRaceLogger,
                        "TerminalSessionHelper",
                        String.format("after start session id %d", id)
                    )
                    EventBus.getInstance().post(
                        ConnectionsChangedEvent()
                    )
                    EventBus.getInstance().post(
                        SessionConnectedEvent(SessionType.Terminal, it, terminalSession, id)
                    )
                } else {
                    AppLogger.i("DisconnectRace useless onConnect call")
                }
            }
            // Other connection types keep the success status and the installed listener but get no
            // onSuccess call and no history record.
            if (it.type === ConnectionType.ssh || it.type === ConnectionType.local || it.type === ConnectionType.telnet) {
                sshOptions.onSuccess()
                terminalSessionHelper.createHistoryRecord(it)
            }
        }
    }

    @Override
    override fun onDisconnect() {
        // The callback is told first, and the session is removed even when no active connection
        // exists.
        onSessionCreatedListener.onSessionDisconnected(terminalSession)
        val holder: ActiveConnection? = SessionManager.getInstance().getActiveConnection(
            id
        )
        terminalSessionHelper.removeTerminalSession(id, true)
        if (holder == null) {
            return
        }
        val chainSessionId: Int? = holder
            .safeSshProperties
            .hostChainSessionId
        // The host chain is closed only when this session is the chain's own session.
        if (chainSessionId != null && chainSessionId == id) {
            SessionManager.getInstance().closeHostChainSession(chainSessionId)
        }
        // A status still at connecting means the session ended before onConnect set success, so
        // this is reported to sshOptions as a failure.
        if (holder.connectionStatus === ConnectionStatus.connecting) {
            sshOptions.onFailed("Canceled by user")
        }
    }

    @Override
    override fun onFailed(e: Exception) {
        val activeConnection = SessionManager.getInstance().getActiveConnection(id)
        if (activeConnection != null) {
            if (activeConnection.type === ConnectionType.ssh || activeConnection.type === ConnectionType.local || activeConnection.type === ConnectionType.telnet) {
                sshOptions.onFailed(terminalSession.sessionLogger.getLogText())
            }
            activeConnection.connectionStatus = ConnectionStatus.failed
            activeConnection.errorMessage = terminalSession.sessionLogger.getLogText()
            terminalSessionHelper.createHistoryRecord(activeConnection)
        }
        terminalSessionHelper.removeTerminalSession(id, true)
        onSessionCreatedListener.onSessionConnectFailed(0)
    }

    @Override
    override fun onMetadataUpdate() {
        val activeConnection = SessionManager.getInstance().getActiveConnection(id)
        // Mosh connections are skipped entirely. Others always get the OS type, but icon, host and
        // history updates apply only to transports other than Telnet and MOSH.
        if (activeConnection != null && !activeConnection.safeSshProperties.isUseMosh) {
            activeConnection.osModelType = terminalSession.osType
            if (terminalSession.transportType != TransportType.Telnet && terminalSession.transportType != TransportType.MOSH) {
                val osType = terminalSession.osType
                if (terminalSession.isConnected()) {
                    SessionManager.getInstance().mSessionStorageService?.let { sessionStorageService ->
                        sessionStorageService.mNotificationHelper?.let {
                            it.updateNotificationIcon(
                                activeConnection,
                                id,
                                osType
                            )
                        }
                    }
                }
                if (activeConnection.hostId != null) {
                    val host: HostDBModel = ServiceLocator.getInstance().hostsDb
                        .getItemByLocalId(
                            activeConnection.hostId.toLong()
                        ) as HostDBModel? ?: return
                    host.osModelType = terminalSession.osType
                    ServiceLocator.getInstance().hostsApi.putItem(host)
                }
                // Replaces the stored history instead of appending, so repeated metadata updates
                // do not duplicate commands.
                activeConnection.historyCommands.run { clear(); addAll(terminalSession.historyCommands) }
                Thread(CompletionSaver(terminalSession.historyCommands)).start()
            }
        }
    }

    @Override
    override fun onPause() {
        // Pause sets initialized to true and resume sets it to false; both post the same event
        // type, so a receiver cannot tell them apart from the event alone.
        terminalSession.setInitialized(true)
        EventBus.getInstance()
            .post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
    }

    @Override
    override fun onResume() {
        terminalSession.setInitialized(false)
        EventBus.getInstance()
            .post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
    }
}
