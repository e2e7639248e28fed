/*
 * Sends a sequence of port-knock probes to one host on a background thread and reports progress to
 * a listener on the main thread. knockKnock launches a coroutine that walks the tunnels in order:
 * TCP entries attempt a connection, UDP entries send a three-byte datagram, and Pause entries
 * wait. Each finished knock produces onKnocked with a running count, an IOException stops the walk
 * with onError, and onCompleted fires only when every tunnel was knocked. The timeout and listener
 * are stored in fields, so values set by one call carry over to later calls.
 */
package com.server.auditor.ssh.client.knocking

import java.io.IOException
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PortKnocker(val hostAddress: String) {

    companion object {
        private const val TAG = "PortKnockerLC"
        private const val DEFAULT_TIMEOUT_MS = 100
        private const val DEFAULT_INTERVAL_MS = 1000
    }

    private var timeoutMs: Int = DEFAULT_TIMEOUT_MS
    private val intervalMs: Int = DEFAULT_INTERVAL_MS

    private var listener = KnockListener()

    /**
     * One worker thread, so the blocking socket calls of overlapping knockKnock calls run one at a
     * time.
     */
    private val scope = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * A refused connection or a timeout still counts as a knock, so both are swallowed and the
     * caller goes on to report success.
     */
    private fun tcpConnect(host: String, port: Int) {
        try {
            val s = Socket()
            s.connect(InetSocketAddress(host, port), timeoutMs)
            if (s.isConnected) s.close()
        } catch (_: ConnectException) {
            // OK
        } catch (_: SocketTimeoutException) {
            // OK
        }
    }

    private fun udpSend(host: String, port: Int) {
        val msg = byteArrayOf(0xff.toByte(), 0xff.toByte(), 0xff.toByte())
        try {
            val s = DatagramSocket()
            s.soTimeout = timeoutMs

            val remoteAddr = InetSocketAddress(host, port)
            val packet = DatagramPacket(msg, 0, msg.size, remoteAddr)
            s.send(packet)
        } catch (_: IllegalArgumentException) {
            // OK
        }
    }

    fun knockKnock(timeout: Int, listener: KnockListener?, vararg tunnels: Tunnel) {
        // A negative timeout, as passed by knock, keeps the previously stored value.
        if (timeout >= 0)
            timeoutMs = timeout

        if (listener != null)
            this.listener = listener

        val count = tunnels.size
        val i = AtomicInteger()

        val supervisorJob = SupervisorJob()
        val coroutineScope = CoroutineScope(scope + supervisorJob)
        coroutineScope.launch {
            try {
                tunnels.forEach { knockPort ->
                    val knockType = knockPort.type
                    when (knockType) {
                        Protocol.TCP -> tcpConnect(hostAddress, knockPort.port)
                        Protocol.UDP -> udpSend(hostAddress, knockPort.port)
                        // For Pause entries the port field holds the wait in milliseconds, and the
                        // wait suspends rather than blocks.
                        Protocol.Pause -> delay(knockPort.port.toLong())
                        else -> {
                            withContext(Dispatchers.Main) {
                                this@PortKnocker.listener.onError(IllegalArgumentException("Unexpected knocking type"))
                            }
                            // This skips to the next tunnel without incrementing i, so onCompleted
                            // will not fire for this run.
                            return@forEach
                        }
                    }
                    withContext(Dispatchers.Main) {
                        this@PortKnocker.listener.onKnocked(knockPort.type, i.incrementAndGet(), count)
                    }
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    this@PortKnocker.listener.onError(e)
                }
            }
            // With three tunnels where the second throws IOException, i ends at 1, so 1 != 3 and
            // onCompleted is not called. With no tunnels, 0 == 0 and it fires at once.
            if (i.get() == count) {
                withContext(Dispatchers.Main) {
                    this@PortKnocker.listener.onCompleted()
                }
            }
        }
        // This is called on the caller's thread right after launch, usually before any knock
        // finishes, so the receiver gets a handle to cancel the run.
        this.listener.onJobStarted(supervisorJob)
    }

    fun knock(listener: KnockListener, vararg tunnels: Tunnel) {
        // Passing -1 leaves the stored timeout unchanged.
        knockKnock(-1, listener, *tunnels)
    }

    /**
     * The default callbacks only log through Timber. Subclasses override the ones they need, and
     * all except onJobStarted run on Dispatchers.Main.
     */
    open class KnockListener {
        open fun onKnocked(knockType: Protocol, count: Int, total: Int) {
            timber.log.Timber.d("Knocked on %s, count=%d, total %d", knockType.name, count, total)
        }

        open fun onCompleted() {
            timber.log.Timber.d("Knocking completed")
        }

        open fun onError(e: Throwable) {
            timber.log.Timber.d(e)
        }

        open fun onJobStarted(job: Job) {}
    }
}
