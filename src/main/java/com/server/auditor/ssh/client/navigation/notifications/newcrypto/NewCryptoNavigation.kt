package com.server.auditor.ssh.client.navigation.notifications.newcrypto

// The steps of the migration to the new encryption that NewCryptoRouter leads the main view through.
enum class NewCryptoNavigation {
    Initial,
    Start,
    Next,
    Back,
    Cancel,
    Devices,
    StaleItems,
    CheckingSetup,
    SyncStarted,
    PasswordPrompt,
    Setup
}
