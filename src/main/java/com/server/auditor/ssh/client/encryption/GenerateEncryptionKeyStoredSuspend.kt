/*
 * Suspend-function object that, when launched, only calls onKeyStored on the given listener.
 */
package com.server.auditor.ssh.client.encryption

import com.server.auditor.ssh.client.keystore.callbacks.KeyStoredListener
import kotlinx.coroutines.CoroutineScope

internal class GenerateEncryptionKeyStoredSuspend(
    private val callback: KeyStoredListener
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback.onKeyStored()
    }
}
