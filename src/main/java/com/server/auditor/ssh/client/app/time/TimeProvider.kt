package com.server.auditor.ssh.client.app.time

/** The wall-clock time, where the screenshot timer compares its end with now. */
object TimeProvider {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
