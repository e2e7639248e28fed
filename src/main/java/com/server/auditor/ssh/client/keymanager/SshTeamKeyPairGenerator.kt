/*
 * Generates one SSH key pair through Keygen with fixed options, including the public key and the
 * nistp521 curve. generateKeyPair returns the key only when both halves are non-empty, and returns
 * null on empty output or any exception, which is logged. The blocking entry point runs it on a
 * private single-thread dispatcher and waits for the result.
 */
package com.server.auditor.ssh.client.keymanager

import android.text.TextUtils
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SshTeamKeyPairGenerator {

    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    companion object {

        private const val KEYGEN_KEY_CURVE = "nistp521"
    }

    /**
     * Blocks the calling thread until generation ends; because the pool has one thread, concurrent
     * callers are served one at a time.
     */
    fun generateSshTeamKeyPairBlocking(): SshKey? {
        return runBlocking {
            withContext(dispatcher) {
                generateKeyPair()
            }
        }
    }

    /**
     * Runs on whatever context calls it; only the blocking wrapper moves it onto the dispatcher.
     */
    suspend fun generateKeyPair(): SshKey? {
        try {
            val keygenOptions = KeygenOptions()
            with (keygenOptions) {
                includePublicKey = true
                keyType = 3
                curve = KEYGEN_KEY_CURVE
                encoding = 0
            }

            val sshKey = Keygen.generateSshKey(keygenOptions)
            // TextUtils.isEmpty treats null as empty, so a missing half also leads to null.
            if (!TextUtils.isEmpty(sshKey.publicKey) &&!TextUtils.isEmpty(sshKey.privateKey)) {
                return sshKey
            }
        } catch (exception: Exception) {
            ErrorReporter.logException(exception)
        }

        return null
    }
}
