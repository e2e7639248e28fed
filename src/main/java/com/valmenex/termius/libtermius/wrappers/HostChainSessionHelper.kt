/*
 * Builds a chain of SSH port-forwarding sessions, one hop at a time, so that a final destination
 * is reached through a list of jump hosts. createHostChainSession connects the first host with a
 * local forwarding rule toward the next host. Once that hop connects, it calls itself on the rest
 * of the list using the locally bound port, until the last hop reports its port through the info
 * receiver. All hops of one chain are appended to a single HostChainSession stored under the
 * request's session id, which closeHostChainSession later disconnects and removes.
 */
package com.valmenex.termius.libtermius.wrappers

import android.os.Bundle
import app.terminal.core.session.common.listener.state.SessionStateListener
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.terminal.settings.ExecSessionConfig

class HostChainSessionHelper : SessionHelper<HostChainSession>() {
    /**
     * Reassigned at the start of every createHostChainSession call, so it holds the options of the
     * most recent request. onFailed reads it; reading it before any call to createHostChainSession
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mSshOptions: SshOptions
    /**
     * Attaches a state listener to the hop and only then calls connect(), so the hop's connect and
     * failure events go to this listener.
     */
    private fun connectPortForwardingSession(
        sshOptions: SshOptions,
        portForwardingSession: PortForwardingSession,
        onFailedCallback: (Exception?) -> Unit,
        onConnectedCallback: () -> Unit
    ) {
        portForwardingSession.setOnSessionStateChangedListener(object : SessionStateListener {
            override fun onConnect() {
                sshOptions.onSuccess()
                onConnectedCallback()
            }

            override fun onResume() {
            }

            override fun onPause() {
            }

            override fun onMetadataUpdate() {
            }

            // A disconnect of any single hop tears down the whole chain stored under
            // hostChainSessionId, then clears that id and unlocks the options.
            override fun onDisconnect() {
                closeHostChainSession(sshOptions.hostChainSessionId.toInt())
                sshOptions.hostChainSessionId = null
                sshOptions.unlock()
            }

            // The chain is closed and the caller's callback is run in every case. The failure
            // message is forwarded to mSshOptions only when the disconnect was not started
            // locally; these are the latest request's options, not necessarily this hop's.
            override fun onFailed(e: Exception?) {
                closeHostChainSession(sshOptions.hostChainSessionId.toInt())
                onFailedCallback(e)
                sshOptions.hostChainSessionId = null
                if (portForwardingSession.isDisconnectStarted) {
                    return
                }
                mSshOptions.onFailed(e?.message)
            }
        })
        portForwardingSession.connect()
    }

    /**
     * Does nothing if no chain is stored under sessionId. Otherwise it disconnects only the hops
     * that are still connected and then removes the entry.
     */
    fun closeHostChainSession(sessionId: Int) {
        val hostChainSession =
            SessionManager.getInstance().mSessionStorageService?.mHostChainSessions?.get(sessionId, null)
        hostChainSession?.let { session ->
            session.portForwardingSessions.filterNotNull().forEach {
                if (it.isConnected) {
                    it.disconnect()
                }
            }
            SessionManager.getInstance().mSessionStorageService?.mHostChainSessions?.remove(sessionId)
        }
    }

    /**
     * Generates Java overloads without the trailing defaults. The outermost call uses no forwarded
     * port and node 1.
     */
    @JvmOverloads
    fun createHostChainSession(
        chain: List<Host>,
        infoActivityRequest: LibTermiusInfoActivityController.InfoActivityRequest,
        forwardedPort: Int? = null,
        chainNode: Int = 1
    ) {
        mSshOptions = infoActivityRequest.sshOptions
        // An empty chain does nothing beyond updating mSshOptions.
        if (chain.isNotEmpty()) {
            val originHost = chain[0]
            // Hops after the first are reached through the local port forwarded by the previous hop
            val host = forwardedPort?.let {
                val alias = if (originHost.alias.isNullOrEmpty()) originHost.host else originHost.alias
                Host(localHostAddress, alias, originHost.safeSshProperties).apply {
                    hostId = originHost.hostId
                }
            } ?: originHost
            // The hop forwards to the next host in the list. When this is the last host, it
            // forwards to the final destination taken from the request's own options.
            val forwardedHost = if (1 <= chain.lastIndex) {
                chain[1]
            } else {
                Host(
                    infoActivityRequest.sshOptions.host,
                    infoActivityRequest.sshOptions.connection.alias,
                    infoActivityRequest.sshOptions.connection.safeSshProperties
                )
            }
            val hostSshConfig = host.safeSshProperties
            val originPort = hostSshConfig.port
            if (forwardedPort != null) {
                hostSshConfig.port = forwardedPort
            }
            // Local rule on the loopback address toward the next hop's host and port. The actual
            // bound port is read back later from transport.bindPort. The label for chainNode 2 and
            // alias "jump" is "#2 jump".
            val forwardingRule = RuleDBModel(
                host.hostId.toLong(),
                "Local Rule",
                localHostAddress,
                0,
                forwardedHost.host,
                forwardedHost.safeSshProperties.port.toInt(),
                "#${chainNode} ${host.alias}"
            )

            // Retry, a new identity and a new passphrase all restart this same hop with unchanged
            // arguments. onCancel closes the chain and reports result code 9 with the session id.
            val libTermiusResultListener = object : SshOptions.LibTermiusResultListener {
                override fun onChainConnected(port: Int?, chainedHost: Int) {
                }

                override fun onSetIdentity(identity: Identity) {
                    // Rewrites the first host's SSH config with a connection cloned for the chosen
                    // identity, so the restarted attempt uses it.
                    val connection = getClonedConnection(identity, host)
                    if (chain.isNotEmpty()) {
                        chain[0].setConfig(ConnectionType.ssh, connection.sshProperties)
                    }
                    createHostChainSession(chain, infoActivityRequest, forwardedPort, chainNode)
                }

                override fun onRetry(retryPort: Int?) {
                    createHostChainSession(chain, infoActivityRequest, forwardedPort, chainNode)
                }

                override fun onSetPassphrase(passphrase: String?) {
                    val connection = ActiveConnection(host)
                    val sshKey = connection.safeSshProperties.sshKey
                    sshKey?.passphrase = passphrase

                    createHostChainSession(chain, infoActivityRequest, forwardedPort, chainNode)
                }

                override fun onConnectionTypeSelected(type: ConnectionType, changeDefault: Boolean) {
                }

                override fun onCancel() {
                    SessionManager.getInstance().closeHostChainSession(infoActivityRequest.sshOptions.sessionId)
                    val bundle = Bundle()
                    bundle.putInt("host_chain_session_id", infoActivityRequest.sshOptions.sessionId)
                    infoActivityRequest.sshOptions?.infoReceiver?.send(9, bundle)
                }
            }
            // Clears any telnet config on the host before the SSH options are built from it.
            host.setConfig(ConnectionType.telnet, null)
            SessionManager.getInstance().mSessionStorageService?.apply {
                val sshOptions = SshOptions(
                    host,
                    libTermiusResultListener,
                    this.infoActivityController,
                    infoActivityRequest.sshOptions.sessionId,
                    false,
                    false
                )
                sshOptions.originHost = originHost.host
                sshOptions.originPort = originPort.toString()
                sshOptions.hostChainSessionId = infoActivityRequest.sshOptions.sessionId
                val appSharedPreferences = AppSettings.getInstance().appSharedPreferences
                val execSessionConfig = ExecSessionConfig(
                    appSharedPreferences
                )
                sshOptions.setKeepAliveInterval(execSessionConfig.keepAliveInterval)
                sshOptions.setKeepAliveWantReply(execSessionConfig.keepAliveWantReply)

                // If validation fails, the method returns before any session is created or stored.
                if (!validateLibTermiusConnection(host, sshOptions)) return
                val transport = PortForwardingTransportCreator(sshOptions, forwardingRule).create()
                val portForwardingLibTermiusSession = PortForwardingSession(transport)

                // Every hop of the same request shares one HostChainSession keyed by the session
                // id. Later hops append to it, and the first hop creates and stores it.
                var hostChainSession: HostChainSession? =
                    SessionManager.getInstance().mSessionStorageService?.mHostChainSessions?.get(
                        infoActivityRequest.sshOptions.sessionId
                    )
                hostChainSession?.portForwardingSessions?.add(portForwardingLibTermiusSession)
                if (hostChainSession == null) {
                    hostChainSession = HostChainSession(
                        arrayListOf(portForwardingLibTermiusSession),
                        infoActivityRequest.sshOptions.sessionId
                    )
                    SessionManager.getInstance().mSessionStorageService?.mHostChainSessions?.put(
                        infoActivityRequest.sshOptions.sessionId,
                        hostChainSession
                    )
                }
                // Failure is reported to the receiver with the same code 9 and session-id bundle
                // that onCancel sends.
                val onFailed: (Exception?) -> Unit = { _: Exception? ->
                    val bundle = Bundle()
                    bundle.putInt("host_chain_session_id", infoActivityRequest.sshOptions.sessionId)
                    infoActivityRequest.sshOptions?.infoReceiver?.send(9, bundle)
                }

                connectPortForwardingSession(sshOptions,
                    portForwardingLibTermiusSession,
                    onFailed,
                    onConnectedCallback = {
                        val port = transport.bindPort
                        val tail = chain.filterIndexed { index, _ -> index > 0 }
                        if (tail.isNotEmpty()) {
                            createHostChainSession(tail, infoActivityRequest, port, chainNode + 1)
                        } else {
                            // Only the last hop gets here. It reports code 11 with its bound port,
                            // which is the local entry point to the destination.
                            val bundle = Bundle().apply {
                                this.putInt("host_chain_session_id", infoActivityRequest.sshOptions.sessionId)
                                this.putInt("host_chain_last_port", port)
                            }
                            infoActivityRequest.sshOptions?.infoReceiver?.send(
                                11,
                                bundle
                            )
                        }
                    })
            }
        }
    }

    companion object {
        /**
         * Serves both as the bind address of each forwarding rule and as the address used to reach
         * every hop after the first.
         */
        private const val localHostAddress = "127.0.0.1"
    }
}
