/*
 * Wraps one SshKeyGenerator run as a suspend function of a CoroutineScope. It captures every
 * generation option at construction and returns the generator's boolean result, ignoring the
 * scope.
 */
package com.server.auditor.ssh.client.keymanager

import com.valmenex.terminal.transport.ssh.keys.SshKeyType
import kotlinx.coroutines.CoroutineScope

internal class GenerateKeyTask(
    private val label: String,
    private val passphrase: String?,
    private val keysize: Int,
    private val keyType: SshKeyType,
    private val rounds: Int,
    private val save: Boolean
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val keyGenerator = SshKeyGenerator(label, passphrase, keysize, keyType, rounds, save)
        return keyGenerator.generate()
    }
}
