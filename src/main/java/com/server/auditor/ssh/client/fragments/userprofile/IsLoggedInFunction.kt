/*
 * Wraps the AppSettings logged-in flag as a () -> Boolean, so each invocation reads the flag's
 * current value.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import com.server.auditor.ssh.client.app.AppSettings

/**
 *  Provides boolean isLoggedIn status as function.
 */

object IsLoggedInFunction : () -> Boolean {
    fun isLoggedIn() : Boolean {
        return AppSettings.getInstance().isLoggedIn()
    }

    override fun invoke(): Boolean {
        return isLoggedIn()
    }
}
