package com.server.auditor.ssh.client.encryption

import com.valmenex.termius.libtermius.crypto.KeyPair

/** Makes the personal key pair and the encryption keys of the vault (libtermius by default). */
interface EncryptionKeyGenerator {
    fun generateKeyPair(): KeyPair

    fun generateEncryptionKey(): ByteArray
}
