/*
 * Agent options that, when the agent step completes successfully, load the connection's stored SSH
 * key into the session storage's agent storage, accepting every prompt.
 */
package com.valmenex.termius.libtermius.wrappers

import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SignRequest
import com.valmenex.termius.libtermius.SshAgentPromptRequest
import com.valmenex.termius.libtermius.SshAgentStorage
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.connections.Connection

class TerminalSessionAgentOptions(
    private val connection: Connection,
    private val sessionStorage: SessionStorageService,
    useAgentForwarding: Boolean,
    storage: SshAgentStorage
) : AgentOptions(
    useAgentForwarding,
    storage
) {
    /**
     * Nothing is added on failure, when the connection has no key, or when its private key is null
     * or empty.
     */
    override fun onComplete(success: Boolean) {
        if (success) {
            val sshKey: SshKeyDBModel? = connection
                .safeSshProperties
                .sshKey
            if (sshKey != null && (sshKey.privateKey != null && !sshKey.privateKey.isEmpty())) {
                // The key is encrypted and we don't have a password, so let's skip this one...
                if (Keygen.checkPrivateKeyEncrypted(sshKey.privateKey) &&
                        !Keygen.checkPrivateKeyEncryptedWithPassword(sshKey.privateKey, sshKey.passphrase)) {
                    return
                }
                // PuTTY keys are converted with the passphrase first, and the converted pair is
                // added with a null passphrase; other keys are added as stored, with their
                // passphrase.
                if (Keygen.checkPrivateKeyIsPuttyKey(sshKey.privateKey)) {
                    val privateKey = Keygen.generateSshKeyFromPuttyKey(
                        sshKey.privateKey,
                        sshKey.passphrase,
                        false
                    )
                    sessionStorage.sshAgentStorage.addKey(
                        privateKey.publicKey,
                        privateKey.privateKey,
                        null
                    )
                } else {
                    sessionStorage.sshAgentStorage.addKey(
                        sshKey.publicKey,
                        sshKey.privateKey,
                        sshKey.passphrase
                    )
                }
            }
        }
    }

    override fun onPrompt(request: SshAgentPromptRequest) {
        // Every agent prompt is accepted without asking the user.
        request.accept()
    }

    override fun onSignRequest(request: SignRequest?) {}
}
