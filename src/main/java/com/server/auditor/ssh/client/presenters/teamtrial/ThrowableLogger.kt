/*
 * Function object that passes any Throwable it receives to the terminal error reporter for
 * logging.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.valmenex.terminal.utils.TerminalLog

internal object ThrowableLogger : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        TerminalLog.ErrorReporter.logException(throwable)
    }
}
