package com.server.auditor.ssh.client.app.repo

import com.server.auditor.ssh.client.app.AppSettings

/** Whether the vault of the device syncs with the account (a signed-in account whose plan includes sync). */
class StorageStatus(private val storageSettings: AppSettings) {

    fun isStorageSynced(): Boolean = storageSettings.isSyncEnabled
}
