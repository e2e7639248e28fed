package com.server.auditor.ssh.client.encryption

/** The server refused the stored API key (401): the keys cannot be synced until the user signs in again. */
class StorageLockedException(message: String) : Exception(message)
