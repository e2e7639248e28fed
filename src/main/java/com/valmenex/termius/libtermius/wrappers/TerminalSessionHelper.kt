/*
 * Creates, connects and tears down terminal sessions kept in the session storage service that
 * SessionManager exposes, keyed by an integer session id. createTerminalSession picks a session
 * factory from the connection type: SSH shell, Mosh over an SSH exec command, local shell or
 * Telnet. Whenever the user must supply something first, such as a connection type, identity,
 * passphrase or host chain, it starts a prompt and returns; the listener it built later calls
 * createTerminalSession again with an updated connection. A created session gets a log listener
 * and a state listener and is then connected, while Mosh first runs a server command and parses
 * its reply before the client session is made. The disconnect, remove and delete methods share one
 * cleanup order: history event, closed notification, history sync, storage removal, then a
 * connections-changed notice.
 */
package com.valmenex.termius.libtermius.wrappers

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.valmenex.termius.libtermius.ProxyOptions
import com.valmenex.termius.libtermius.PtyOptions
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions
import com.valmenex.terminal.utils.appendLog
import com.valmenex.terminal.utils.TerminalLog
import com.google.gson.Gson
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel
import com.server.auditor.ssh.client.history.ConnectionStatus
import com.server.auditor.ssh.client.history.HistoryChangedEvent
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.proxy.ProxyType
import com.server.auditor.ssh.client.session.SessionCallback
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent
import com.server.auditor.ssh.client.session.events.SessionLogEvent
import com.server.auditor.ssh.client.sessions.storage.TerminalConnectionHolder
import com.server.auditor.ssh.client.sessions.storage.notification.NotificationType
import com.server.auditor.ssh.client.terminal.factory.SessionFactory
import com.server.auditor.ssh.client.terminal.core.creator.TerminalSessionCreator
import com.server.auditor.ssh.client.terminal.local.LocalSessionFactory
import com.server.auditor.ssh.client.terminal.mosh.MoshClientFactory
import com.server.auditor.ssh.client.terminal.mosh.MoshTerminalFactory
import com.server.auditor.ssh.client.terminal.telnet.TelnetSessionFactory
import com.server.auditor.ssh.client.terminal.settings.TerminalSettings
import com.server.auditor.ssh.client.utils.EventBus
import app.terminal.core.session.TerminalSession
import app.terminal.core.session.model.type.SessionType
import app.terminal.session3.TerminalSessionBase
import app.terminal.settings.ColorSchemes
import app.terminal.type.TerminalType
import logging.core.AppLogger
import java.util.Locale

/**
 * Class for managing all terminal sessions
 */
class TerminalSessionHelper : SessionHelper<TerminalConnectionHolder>() {

    /**
     * Collects log lines about session deletion. deleteTerminalSession appends to it whenever a
     * storage service is present, so it must be assigned before any session is deleted, or the
     * lateinit access throws.
     */
    lateinit var sessionsRaceLogger: StringBuilder

    companion object {

        private const val TAG = "TerminalSessionHelper"
        /**
         * Loopback host that onChainConnected points a chained connection at, paired with the
         * forwarded port from the chain.
         */
        private const val localHostAddress = "127.0.0.1"
        /**
         * First two tokens the Mosh server reply must contain, compared exactly and with case.
         */
        private const val MOSH_COMMAND = "MOSH"
        private const val CONNECT_COMMAND = "CONNECT"
        /**
         * Server command used when the connection's own moshServerCommand is null or empty.
         */
        private const val MOSH_SERVER_COMMAND_DEFAULT = "mosh-server new -s -l LANG=en_US.UTF-8"

        /**
         * The reply must split into exactly this many whitespace-separated tokens, in the order
         * MOSH, CONNECT, port, key; the position constants below index into that array.
         */
        private const val COMMAND_MOSH_SPLIT_SIZE = 4
        private const val COMMAND_MOSH_POSITION = 0
        private const val COMMAND_CONNECT_POSITION = 1
        private const val COMMAND_PORT_POSITION = 2
        private const val COMMAND_KEY_POSITION = 3
        /**
         * Required length of the key token. A key of any other length rejects the whole reply.
         */
        private const val COMMAND_KEY_LENGTH = 22
    }

    /**
     * Stores the connection as a last-connection record through the history API, then saves the
     * app settings.
     */
    fun createHistoryRecord(connection: ActiveConnection) {
        ServiceLocator.getInstance().getHistoryApi().postItem(LastConnectionDbModel(connection))
        AppSettings.getInstance().save()
    }

    /**
     * CLOSE all REMOTE connection
     *
     * @param network -- compared with the network of each terminal session
     *
     */
    fun closeAllRemoteTerminalSessions(network: String) {
        // Any exception here is logged to both loggers and swallowed, so a caller never sees a
        // failure; in that case the notification steps after the loop are skipped.
        try {
            val sessionStorage = SessionManager.getInstance().mSessionStorageService
            if (sessionStorage != null) {
                if (sessionStorage.mTerminalSessions.size() == 0) {
                    return
                }

                val N = sessionStorage.mTerminalSessions.size()
                // keys are taken first, disconnecting removes entries from the storage
                val sessionKeys = (0 until N).map { sessionStorage.mTerminalSessions.keyAt(it) }
                // Force disconnect all terminal remote(not LOCAL) sessions
                for (sessionKey in sessionKeys) {
                    // The entry is looked up again for each key, and a null entry, connection or
                    // session is skipped rather than treated as an error.
                    val terminalSessionEntry = sessionStorage.mTerminalSessions[sessionKey]
                    val baseConnection =
                        if (terminalSessionEntry != null) terminalSessionEntry.connection else null
                    val terminalSession =
                        if (terminalSessionEntry != null) terminalSessionEntry.session else null
                    // Only sessions whose network equals the given string are considered, so a
                    // null session never matches a non-null network.
                    val sessionLog = terminalSession?.network
                    if (baseConnection != null && sessionLog == network) {
                        // Check if it's a remote connection
                        if (baseConnection.type != ConnectionType.local && !baseConnection.getSafeSshProperties().isUseMosh) {
                            forceDisconnectTerminalSession(sessionKey)
                        }
                    }
                }
                // These run even when no session matched, so the closed notification and both
                // change events are issued once per call, however many sessions were closed.
                sessionStorage.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
                notifyConnectionsChanged()
                EventBus.getInstance().post(HistoryChangedEvent())
            }
        } catch (ex: Exception) {
            AppLogger.logException(ex)
            TerminalLog.ErrorReporter.logException(ex)
        }
    }

    fun createTerminalSession(
        connection: Connection,
        parameters: TerminalSettings,
        id: Int,
        onSessionCreatedListener: SessionCallback,
        isShowConnectionLogs: Boolean,
        isOnlySnippet: Boolean,
    ) {

        // Receives the outcome of prompts raised through sshOptions. Each callback that finds no
        // storage service falls back to onCancel instead of retrying.
        val libTermiusResultListener = object : SshOptions.LibTermiusResultListener {
            override fun onConnectionTypeSelected(type: ConnectionType, saveConnection: Boolean) {

                val sessionStorage = SessionManager.getInstance().mSessionStorageService
                if (sessionStorage == null) {
                    onCancel()
                    return
                }

                // The passed connection object itself is updated and then cast to
                // ActiveConnection, so this path expects the caller to have supplied an
                // ActiveConnection.
                updateConnectionByType(connection, type, saveConnection)

                sessionStorage.updateActiveConnection(id, connection as ActiveConnection)

                this@TerminalSessionHelper.createTerminalSession(
                    connection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet
                )
            }

            override fun onSetIdentity(identity: Identity) {
                val sessionStorage = SessionManager.getInstance().mSessionStorageService
                if (sessionStorage == null) {
                    onCancel()
                    return
                }

                // The chosen identity is applied through getClonedConnection, and the result,
                // wrapped as an ActiveConnection, replaces the stored entry for id before the
                // retry.
                val activeConnection = ActiveConnection(getClonedConnection(identity, connection))
                sessionStorage.updateActiveConnection(id, activeConnection)

                this@TerminalSessionHelper.createTerminalSession(
                    activeConnection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet
                )

            }

            override fun onSetPassphrase(passphrase: String) {
                val sessionStorage = SessionManager.getInstance().mSessionStorageService
                if (sessionStorage == null) {
                    onCancel()
                    return
                }

                // Without an SSH key on the copied connection there is nothing to hold the
                // passphrase, so the attempt is cancelled.
                val activeConnection = ActiveConnection(connection.cloneConnection())
                val sshKeyDBModel =
                    activeConnection.getSafeSshProperties().getSshKey()
                if (sshKeyDBModel == null) {
                    onCancel()
                    return
                }

                // The passphrase is set on the key reached through the copied connection, and that
                // connection then replaces the stored one so the retry uses it.
                sshKeyDBModel.setPassphrase(passphrase)
                sessionStorage.updateActiveConnection(id, activeConnection)

                this@TerminalSessionHelper.createTerminalSession(
                    activeConnection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet
                )
            }

            // Marks the stored connection canceled, reports failure code 0, tears down the session
            // id and posts a history change so lists refresh.
            override fun onCancel() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(id)
                activeConnection?.connectionStatus = ConnectionStatus.canceled
                onSessionCreatedListener.onSessionConnectFailed(0)
                this@TerminalSessionHelper.disconnectTerminalSession(id)
                EventBus.getInstance().post(HistoryChangedEvent())
            }

            override fun onRetry(newId: Int?) {
                // A fresh id is allocated from newId and the connection. It shadows the outer id,
                // so the retry runs under the new id while parameters and callbacks stay the same.
                val id = SessionManager.getInstance()
                    .allocateNextTerminalSessionId(newId, connection)
                this@TerminalSessionHelper.createTerminalSession(
                    connection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet
                )
            }

            override fun onChainConnected(sessionId: Int?, hostPort: Int) {
                val sessionStorage = SessionManager.getInstance().mSessionStorageService
                if (sessionStorage == null) {
                    onCancel()
                    return
                }

                val activeConnection = ActiveConnection(connection.cloneConnection())
                // A non-null hostChainSessionId marks the connection as already chained, which
                // skips the chain lookup on re-entry.
                activeConnection.getSafeSshProperties().setHostChainSessionId(sessionId)
                activeConnection.host = localHostAddress
                activeConnection.getSafeSshProperties().port = hostPort
                activeConnection.metaHostAddress = connection.host
                activeConnection.metaPort = connection.getSafeSshProperties().port.toString()

                sessionStorage.updateActiveConnection(id, activeConnection)

                this@TerminalSessionHelper.createTerminalSession(
                    activeConnection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet
                )
            }
        }

        // Without the storage service no session can be created, and the call returns without any
        // callback, not even a failure.
        val sessionStorage = SessionManager.getInstance().mSessionStorageService ?: return

        val sshOptions = SshOptions(
            connection,
            libTermiusResultListener,
            sessionStorage.mInfoActivityController,
            id,
            true,
            isShowConnectionLogs
        )
        // Keep-alive settings come from the terminal settings and are applied before the
        // connection type is examined.
        sshOptions.setKeepAliveInterval(parameters.keepAliveInterval)
        sshOptions.setKeepAliveWantReply(parameters.keepAliveWantReply)
        val isAdvancedEnabled = AppSettings.getInstance().isProFeaturesEnabled

        // When pro features are off, agent forwarding and the proxy are cleared on the passed
        // connection itself. The change therefore stays on that object and carries into any
        // re-entry through the listener.
        if (!isAdvancedEnabled) {
            connection.getSafeSshProperties().setUseAgentForwarding(false)
            connection.getSafeSshProperties().proxy = null
        }

        if (isShowConnectionLogs) {
            sshOptions.showConnectionLogs()
        }

        // Each branch either yields a session factory for createSshShellTerminalSession or returns
        // early after starting a prompt or another flow.
        val factory = when (connection.type) {
            // A missing, none or combined type prompts the user; onConnectionTypeSelected later
            // re-enters with the chosen type.
            ConnectionType.none, null, ConnectionType.both_ssh_telnet -> {
                sshOptions.onPromptConnectionType()
                return
            }
            ConnectionType.ssh -> {
                // validateLibTermiusConnection decides whether to go on; on false nothing more
                // happens on this pass.
                if (!validateLibTermiusConnection(connection, sshOptions)) {
                    return
                }

                val sshProperties = connection.getSafeSshProperties()
                val proxy = connection.getSafeSshProperties().proxy
                // The proxy's host, port and identity credentials are copied into ProxyOptions. A
                // proxy without an identity leaves username and password unset, and a null proxy
                // type is mapped the same as http.
                proxy?.let {
                    val proxyOptions = ProxyOptions().apply {
                        this.host = it.host
                        this.port = it.port
                        val identity = it.identity
                        if (identity != null) {
                            this.username = identity.username
                            this.password = identity.password
                        }
                        // numeric proxy type codes passed to ProxyOptions
                        this.type = when (it.type) {
                            null, ProxyType.http -> 1
                            ProxyType.socks -> 3
                            ProxyType.socks4 -> 2
                        }
                    }
                    sshOptions.proxyOptions = proxyOptions
                }

                // Mosh first runs a server command over an SSH exec session, and the client
                // session is created later from its reply, so this pass ends here.
                if (sshProperties.isUseMosh) {
                    execStartMoshServer(
                        connection,
                        parameters,
                        id,
                        onSessionCreatedListener,
                        isShowConnectionLogs,
                        sshOptions
                    )
                    return
                }

                // The environment variables, the OS and history permissions and the PTY emulation
                // and size are handed to the shell transport.
                val shellTransportCreator = ShellTransportCreator(sshOptions).apply {
                    this.envVariables = getEnvVariablesMap(sshProperties)
                    this.canGetOsType = parameters.isHostOsPermission
                    this.canParseHistory = parameters.isParseHistoryPermission
                    this.ptyOptions = PtyOptions(
                        parameters.emulationKey,
                        parameters.rows,
                        parameters.columns
                    )
                    // With pro features, the environment variables also go through sshOptions, and
                    // agent options are built from the agent forwarding flag, where null counts as
                    // off.
                    if (AppSettings.getInstance().isProFeaturesEnabled) {
                        sshOptions.environmentVariables = getEnvVariablesMap(sshProperties)
                        this.agentOptions = TerminalSessionAgentOptions(
                            connection,
                            sessionStorage,
                            sshProperties.isUseAgentForwarding ?: false,
                            sessionStorage.sshAgentStorage
                        )
                    }
                    this.proxy = sshProperties.proxy
                    // A host chain is looked up only for connections not yet chained and only with
                    // pro features. A chain with at least one host starts the chain prompt instead
                    // of a session.
                    if (AppSettings.getInstance().isProFeaturesEnabled && sshProperties.hostChainSessionId == null) {
                        val chainingHost = ServiceLocator.getInstance()
                            .getChainHostsDb().getChainHostAppModelByConfigId(sshProperties.dbId)
                        if (chainingHost != null && chainingHost.hostList.isNotEmpty()) {
                            sshOptions.onPromptHostChain(chainingHost)
                            // apply is inline, so this return leaves createTerminalSession itself
                            // and no session is created on this pass.
                            return
                        }
                    }
                }
                shellTransportCreator
            }
            ConnectionType.local -> {
                // With no local properties, the shell path defaults to /system/bin/sh.
                val path = (connection.localProperties ?: LocalProperties("/system/bin/sh")).localPath
                val localTransport = LocalSessionFactory(path)
                localTransport
            }
            ConnectionType.telnet -> {
                val telnetProperties = connection.getSafeTelnetProperties()
                val telnetIdentity = telnetProperties.identity
                // A missing or empty username or password is passed to TelnetOptions as null
                // instead of an empty string.
                val username =
                    if (telnetIdentity != null && !TextUtils.isEmpty(telnetIdentity.username)) telnetIdentity.username else null
                val password =
                    if (telnetIdentity != null && !TextUtils.isEmpty(telnetIdentity.password)) telnetIdentity.password else null
                // The port falls back to 23, the standard Telnet port, and the emulation key is
                // lowercased with the default locale.
                val telnetOptions = TelnetOptions(
                    username,
                    password,
                    connection.host,
                    telnetProperties.port ?: 23,
                    parameters.emulationKey.lowercase(Locale.getDefault())
                )
                TelnetSessionFactory(telnetOptions)
            }
        }

        // Reached for SSH shell, local and Telnet factories. sshOptions is passed for every type,
        // but failures are reported through it only when the connection type is ssh.
        createSshShellTerminalSession(
            factory,
            id,
            parameters,
            connection,
            sshOptions,
            onSessionCreatedListener,
            isShowConnectionLogs
        )

    }


    /**
     * Disconnects every stored session, then posts one history change and starts history sync
     * once. Exceptions are only printed.
     */
    fun disconnectAllTerminalSessions() {
        try {
            val sessionStorage = SessionManager.getInstance().mSessionStorageService
            if (sessionStorage != null) {
                if (sessionStorage.mTerminalSessions.size() == 0) {
                    return
                }
                // The key at index 0 is read again on each pass, so the loop goes on until the
                // disconnect calls have emptied the storage.
                while (sessionStorage.mTerminalSessions.size() > 0) {
                    disconnectTerminalSession(sessionStorage.mTerminalSessions.keyAt(0))
                }
                EventBus.getInstance().post(HistoryChangedEvent())
                ServiceLocator.getInstance().getSyncServiceHelper().startHistorySend()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Disconnects every stored session whose active connection has a hostId equal to the given
     * connection's id. Matches are collected first, so the index walk finishes before any
     * disconnect changes the storage, and each match is then disconnected by its active connection
     * id converted to Int.
     */
    fun disconnectTerminalSession(connection: Connection) {
        val sessionStorage = SessionManager.getInstance().mSessionStorageService
        if (sessionStorage != null) {
            val connections: MutableList<ActiveConnection> =
                ArrayList(sessionStorage.mTerminalSessions.size())
            val N = sessionStorage.mTerminalSessions.size()
            for (i in 0 until N) {
                val key = sessionStorage.mTerminalSessions.keyAt(i)
                val base = sessionStorage.mTerminalSessions[key].connection
                if (base != null && base.hostId != null && connection.id
                        .equals(base.hostId)
                ) {
                    connections.add(base)
                }
            }
            for (base in connections) {
                disconnectTerminalSession(base.id.toInt())
            }
            // The closed notification is updated even when nothing matched.
            sessionStorage.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
        }
    }

    /**
     * Returns a new list of the active connections held by stored sessions, in storage index
     * order. Entries without a connection are skipped, and a missing storage gives an empty list.
     */
    fun getActiveTerminalConnection(): List<ActiveConnection> {
        val sessionStorage = SessionManager.getInstance().mSessionStorageService
        val connections = if (sessionStorage != null) {
            val localConnections: ArrayList<ActiveConnection> =
                ArrayList(sessionStorage.mTerminalSessions.size())
            val N = sessionStorage.mTerminalSessions.size()
            for (i in 0 until N) {
                val key = sessionStorage.mTerminalSessions.keyAt(i)
                val activeConnection = sessionStorage.mTerminalSessions[key].connection
                if (activeConnection != null) {
                    localConnections.add(activeConnection)
                }
            }
            localConnections
        } else {
            null
        }
        return connections ?: ArrayList()
    }

    /**
     * Returns the session keys in storage index order, or an empty list when there is no storage.
     */
    fun getTerminalSessionIds(): List<Int> {
        val sessionStorage = SessionManager.getInstance().mSessionStorageService
        val ids = if (sessionStorage != null) {
            val localConnections: ArrayList<Int> = ArrayList()
            val N = sessionStorage.mTerminalSessions.size()
            for (i in 0 until N) {
                val key = sessionStorage.mTerminalSessions.keyAt(i)
                localConnections.add(key)
            }
            localConnections
        } else {
            null
        }
        return ids ?: ArrayList()
    }

    /**
     * Acts only when an entry exists for sessionId. With a connection, it posts a history change
     * and shows the closed notification. It then posts SessionDisconnectedEvent, starts history
     * sync and deletes the entry. The flag controls only the summary notification update in
     * deleteTerminalSession.
     */
    fun removeTerminalSession(sessionId: Int, aShowSessionClosedNotification: Boolean) {
        val sessionStorage = SessionManager.getInstance().mSessionStorageService
        if (sessionStorage != null) {
            val terminalSessionEntry = sessionStorage.mTerminalSessions[sessionId]
            if (terminalSessionEntry != null) {
                val connection = terminalSessionEntry.connection
                if (connection != null) {
                    EventBus.getInstance().post(
                        HistoryChangedEvent()
                    )
                    val notificationHelper = sessionStorage.mNotificationHelper
                    notificationHelper?.showClosedNotification(connection, sessionId)
                }
                EventBus.getInstance().post(SessionDisconnectedEvent(SessionType.Terminal, sessionId))
                ServiceLocator.getInstance().getSyncServiceHelper().startHistorySend()
                deleteTerminalSession(sessionId, aShowSessionClosedNotification)
            }
        }
    }

    /**
     * Asks the session with this id to disconnect, checking exec sessions before terminal
     * sessions. When a live disconnect starts normally, the entry stays in storage and only an
     * exception removes it at once. A null session, or one whose disconnect has already started,
     * is cleaned up here immediately.
     */
    fun disconnectTerminalSession(sessionId: Int) {
        val sessionStorage = SessionManager.getInstance().mSessionStorageService
        if (sessionStorage != null) {
            val execSession = sessionStorage.execSessions[sessionId] as ExecSession?
            if (execSession != null) {
                try {
                    execSession.disconnect()
                } catch (exception: Exception) {
                    AppLogger.logException(exception)
                    removeTerminalSession(sessionId, true)
                }
            } else {
                val sessionEntry = sessionStorage.mTerminalSessions[sessionId]
                if (sessionEntry != null) {
                    val terminalSession = sessionEntry.session
                    val connection = sessionEntry.connection
                    // isDisconnectStarted keeps a session that is already closing from being sent
                    // into this branch a second time; that case and a null session take the
                    // immediate cleanup below.
                    if (terminalSession != null && !terminalSession.isDisconnectStarted) {
                        try {

                            terminalSession.disconnect()
                        } catch (exception: Exception) {
                            AppLogger.logException(exception)
                            removeTerminalSession(sessionId, true)
                        }
                    } else {
                        if (connection != null) {
                            EventBus.getInstance().post(
                                HistoryChangedEvent()
                            )
                            val notificationHelper = sessionStorage.mNotificationHelper
                            notificationHelper?.showClosedNotification(connection, sessionId)
                            ServiceLocator.getInstance().getSyncServiceHelper().startHistorySend()
                        }
                        terminalSession?.disconnect()
                        deleteTerminalSession(sessionId, true)
                        EventBus.getInstance().post(SessionDisconnectedEvent(SessionType.Terminal, sessionId))
                    }
                }
            }
        }
    }

    /**
     * Sets up a created session and then connects it. The setup comes first, so the log and state
     * listeners are in place before connect runs.
     */
    private fun connectLibTermiusTerminalSession(
        parameters: TerminalSettings,
        terminalId: Int,
        onSessionCreatedListener: SessionCallback,
        isShowConnectionLogs: Boolean,
        sshOptions: SshOptions,
        terminalSession: TerminalSession
    ) {

        if (isShowConnectionLogs) {
            // Each log message is posted to the main looper before going on the EventBus, so
            // subscribers receive it on the main thread. Only the second element of the message
            // pair is forwarded.
            terminalSession.sessionLogger.setListener { message ->
                Handler(Looper.getMainLooper()).post {
                    EventBus.getInstance().post(
                        SessionLogEvent(message.second)
                    )
                }
            }
        }
        // The emulator carries the same id that keys the session in storage.
        terminalSession.emulator.terminalId = terminalId
        // The state listener is handed the id, sshOptions, this helper, the session and the
        // caller's callback.
        terminalSession.setOnSessionStateChangedListener(
            ConnectLibTermiusTerminalSessionListener(
                terminalId,
                sshOptions,
                this@TerminalSessionHelper,
                terminalSession,
                onSessionCreatedListener
            )
        )
        terminalSession.connect()
    }

    /**
     * Parses the connection's environmentVariables JSON into a string map. A parse error is logged
     * and treated as null, and any null result becomes an empty HashMap, so callers always get a
     * map. Example: {"LANG":"C"} yields one entry, LANG to C.
     */
    private fun getEnvVariablesMap(properties: SshProperties) =
        with(EnvVariablesTypeToken().type) {
            with(properties.environmentVariables) {
                runCatching<Map<String, String>?> { Gson().fromJson(this, EnvVariablesTypeToken().type) }
                    .getOrElse { ex ->
                        TerminalLog.ErrorReporter.logException(ex)
                        null
                    } ?: HashMap()
            }
        }

    /**
     * Runs the Mosh server command over an SSH exec session. When the output is a valid MOSH
     * CONNECT line, it creates the Mosh client session on the main thread under the same terminal
     * id.
     */
    private fun execStartMoshServer(
        connection: Connection,
        parameters: TerminalSettings,
        terminalId: Int,
        onSessionCreatedListener: SessionCallback,
        isShowConnectionLogs: Boolean,
        sshOptions: SshOptions
    ) {

        // A null or empty moshServerCommand falls back to MOSH_SERVER_COMMAND_DEFAULT.
        val moshServerCommandDefault = if (!TextUtils.isEmpty(
                connection.getSafeSshProperties().moshServerCommand
            )
        ) connection.getSafeSshProperties().moshServerCommand
        else MOSH_SERVER_COMMAND_DEFAULT

        val startMoshServerCommand = StartMoshExecCommand(
            moshServerCommandDefault,
            true,
            { result ->
                var isCorrect = false
                // Single-pass loop: each break leaves with isCorrect still false unless a valid
                // reply was accepted just before it.
                while (true) {
                    if (TextUtils.isEmpty(result)) {
                        break
                    }
                    // The output is trimmed and split on runs of whitespace. Example: "MOSH
                    // CONNECT 60001 " followed by a 22-character key gives four tokens and port
                    // 60001; any extra word or line adds tokens and fails the size check.
                    val splitCommandResult: Array<out String> =
                        result.trim { it <= ' ' }.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    if (splitCommandResult.size != COMMAND_MOSH_SPLIT_SIZE || splitCommandResult[COMMAND_MOSH_POSITION] != MOSH_COMMAND || splitCommandResult[COMMAND_CONNECT_POSITION] != CONNECT_COMMAND) {
                        break
                    }
                    val port = splitCommandResult[COMMAND_PORT_POSITION]
                    val key = splitCommandResult[COMMAND_KEY_POSITION]

                    AppLogger.logMessage("---Sam: Mosh port: $port")
                    // The port must be digits only and the key exactly COMMAND_KEY_LENGTH
                    // characters; either failure rejects the reply.
                    if (TextUtils.isDigitsOnly(port) && key.length == COMMAND_KEY_LENGTH) {
                        // The client session is created later on the main looper, not inside this
                        // callback.
                        Handler(Looper.getMainLooper()).post {
                            createMoshTerminalSession(
                                MoshClientFactory(connection.host, port, key),
                                terminalId,
                                parameters,
                                connection,
                                sshOptions,
                                onSessionCreatedListener,
                                isShowConnectionLogs
                            )
                        }
                        isCorrect = true
                    }
                    break
                }
                if (!isCorrect) {
                    // on the main thread, as the exec connection's success before it, so the failure is shown last
                    Handler(Looper.getMainLooper()).post {
                        removeTerminalSession(terminalId, false)
                        // The failure message appends the raw server output after the localized
                        // error text.
                        sshOptions.onFailed(
                            ServiceLocator.getInstance()
                                .getResources().getString(R.string.mosh_server_error) + "\n\n" +
                                    "Raw response:\n" + result
                        )
                    }
                    // The lambda returns isCorrect to StartMoshExecCommand: false here, true when
                    // a client session was scheduled.
                    false
                } else {
                    true
                }
            },
            { errorType, errorCode, message ->
                // only error type 2 ends the pending session
                if (errorType == 2) {
                    // The pending session entry is removed without the summary notification, and
                    // the message, type and code are reported through sshOptions. Any other error
                    // type is ignored by this handler.
                    removeTerminalSession(terminalId, false)
                    val msgBuilder =
                        "$message\n\nError type: $errorType\nError code: $errorCode"
                    sshOptions.onFailed(msgBuilder)
                }
            }
        )
        // This preliminary session is built from the Mosh factory and the terminal settings, but
        // unlike createMoshTerminalSession it sets no charset or mouse tracking.
        val transport = MoshTerminalFactory()

        val creator = TerminalSessionCreator(
            terminalId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.columns,
            parameters.rows,
            parameters.fontSize,
            parameters.fontFamily,
            ColorSchemes.fromName(parameters.colorScheme),
            transport
        )
        creator.terminalType = TerminalType.fromString(parameters.emulationKey.lowercase(Locale.getDefault()))
        creator.scrollbackSize = parameters.historySize
        try {
            creator.create()
        } catch (e: Exception) {
            // errors of this creation are ignored
        }

        // The exec session runs under the same terminal id, with the caller's callback wrapped in
        // LoggingSessionCallback.
        SessionManager.getInstance()
            .execSessionHelper
            .createExecSession(
                connection,
                startMoshServerCommand,
                terminalId,
                LoggingSessionCallback(onSessionCreatedListener),
                parameters,
                isShowConnectionLogs
            )
    }

    /**
     * Builds a session from the given factory and the terminal settings, then connects it. A
     * missing charset becomes UTF-8. If create throws, an ssh connection gets a failure message
     * through sshOptions, every type gets onSessionConnectFailed(0), and nothing is connected.
     */
    private fun createSshShellTerminalSession(
        transport: SessionFactory<TerminalSessionBase>,
        terminalId: Int,
        parameters: TerminalSettings,
        connection: Connection,
        sshOptions: SshOptions,
        onSessionCreatedListener: SessionCallback,
        isShowConnectionLogs: Boolean
    ) {
        val creator = TerminalSessionCreator(
            terminalId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.columns,
            parameters.rows,
            parameters.fontSize,
            parameters.fontFamily,
            ColorSchemes.fromName(parameters.colorScheme),
            transport
        )
        creator.charset = if (TextUtils.isEmpty(connection.charset)) "UTF-8" else connection.charset

        creator.terminalType = TerminalType.fromString(parameters.emulationKey.lowercase(Locale.getDefault()))
        creator.scrollbackSize = parameters.historySize
        creator.mouseTrackingEnabled = true
        var session: TerminalSession? = null
        try {
            session = creator.create()
        } catch (e: Exception) {
            e.printStackTrace()
            if (connection.type == ConnectionType.ssh) {
                sshOptions.onFailed(
                    TermiusApplication.getInstance()
                        .getString(R.string.failed_on_create_terminal_session)
                )
            }
            onSessionCreatedListener.onSessionConnectFailed(0)
            TerminalLog.ErrorReporter.logException(e)
        }
        if (session != null) {
            connectLibTermiusTerminalSession(
                parameters,
                terminalId,
                onSessionCreatedListener,
                isShowConnectionLogs,
                sshOptions,
                session
            )
        }
    }

    /**
     * Takes the same steps as createSshShellTerminalSession for the Mosh client factory and runs
     * on the main looper after a valid server reply. On failure it logs through AppLogger instead
     * of printing the stack trace.
     */
    private fun createMoshTerminalSession(
        transport: SessionFactory<TerminalSessionBase>,
        terminalId: Int,
        parameters: TerminalSettings,
        connection: Connection,
        sshOptions: SshOptions,
        onSessionCreatedListener: SessionCallback,
        isShowConnectionLogs: Boolean
    ) {
        val creator = TerminalSessionCreator(
            terminalId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.columns,
            parameters.rows,
            parameters.fontSize,
            parameters.fontFamily,
            ColorSchemes.fromName(parameters.colorScheme),
            transport
        )
        creator.charset = if (TextUtils.isEmpty(connection.charset)) "UTF-8" else connection.charset
        creator.terminalType = TerminalType.fromString(parameters.emulationKey.lowercase(Locale.getDefault()))
        creator.scrollbackSize = parameters.historySize
        creator.mouseTrackingEnabled = true
        var session: TerminalSession? = null
        try {
            session = creator.create()
        } catch (e: Exception) {
            AppLogger.logException(e)
            // This method is reached only from the ssh branch, so a failed create here always
            // reports through sshOptions as well.
            if (connection.type == ConnectionType.ssh) {
                sshOptions.onFailed(
                    TermiusApplication.getInstance()
                        .getString(R.string.failed_on_create_terminal_session)
                )
            }
            onSessionCreatedListener.onSessionConnectFailed(0)
            TerminalLog.ErrorReporter.logException(e)
        }
        if (session != null) {
            connectLibTermiusTerminalSession(
                parameters,
                terminalId,
                onSessionCreatedListener,
                isShowConnectionLogs,
                sshOptions,
                session
            )
        }
    }

    /**
     * @param aShowSessionClosedNotification show "Session closed" notification or not
     */
    private fun deleteTerminalSession(sessionId: Int, aShowSessionClosedNotification: Boolean) {
        // Deletes the entry and appends a line naming the id and sessionStorageServiceString to
        // sessionsRaceLogger. If the flag is set, it also refreshes the closed-connection
        // notification.
        val sessionStorage = SessionManager.getInstance().mSessionStorageService
        if (sessionStorage != null) {
            sessionStorage.mTerminalSessions.delete(sessionId)
            val newString = String.format(
                "delete session id %d in %s",
                sessionId, SessionManager.getInstance().sessionStorageServiceString
            )
            appendLog(sessionsRaceLogger, TAG, newString)
            if (aShowSessionClosedNotification) {
                sessionStorage.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
            }
        }
        // notifyConnectionsChanged runs even when no storage service is present.
        notifyConnectionsChanged()
    }


    /**
     * Works like disconnectTerminalSession, except that after a disconnect that starts normally,
     * removeTerminalSession runs at once instead of the entry being left in storage.
     */
    private fun forceDisconnectTerminalSession(sessionId: Int) {
        val sessionStorage = SessionManager.getInstance().mSessionStorageService
        if (sessionStorage != null) {
            // first we should check if exec session
            val execSession = sessionStorage.execSessions[sessionId] as ExecSession?
            if (execSession != null) {
                try {
                    execSession.disconnect()
                    removeTerminalSession(sessionId, true)
                } catch (ex: Exception) {
                    AppLogger.logException(ex)
                    removeTerminalSession(sessionId, true)
                }
            } else {
                val terminalSessionEntry = sessionStorage.mTerminalSessions[sessionId]
                if (terminalSessionEntry != null) {
                    val terminalSession = terminalSessionEntry.session
                    val connection = terminalSessionEntry.connection
                    if (terminalSession != null && !terminalSession.isDisconnectStarted) {
                        try {
                            terminalSession.disconnect()
                            removeTerminalSession(sessionId, true)
                        } catch (ex: Exception) {
                            AppLogger.logException(ex)
                            removeTerminalSession(sessionId, true)
                        }
                    } else {
                        if (connection != null) {
                            EventBus.getInstance().post(
                                HistoryChangedEvent()
                            )
                            val notificationHelper = sessionStorage.mNotificationHelper
                            notificationHelper?.showClosedNotification(connection, sessionId)
                            ServiceLocator.getInstance().getSyncServiceHelper().startHistorySend()
                        }
                        terminalSession?.disconnect()
                        deleteTerminalSession(sessionId, true)
                        EventBus.getInstance().post(SessionDisconnectedEvent(SessionType.Terminal, sessionId))
                    }
                }
            }
        }
    }

}
