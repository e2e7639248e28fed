/*
 * Wraps one page of encrypted keys with its paging metadata; without serialized names, the JSON
 * keys match the property names.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

data class EncryptedKeysCollection(
    val objects: List<EncryptedEncryptionKey>,
    val meta: PagingMeta
)
