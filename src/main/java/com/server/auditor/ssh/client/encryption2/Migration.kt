package com.server.auditor.ssh.client.encryption2

import com.server.auditor.ssh.client.app.AppSharedPreferences
import java.security.KeyStore

/** A step that moves values of the app's preferences into the secure storage of the key store. */
interface Migration {
    fun migrate(
        keyStore: KeyStore?,
        encryptionKeyValueRepository: AppSharedPreferences,
        mainKeyValueRepository: AppSharedPreferences
    )
}
