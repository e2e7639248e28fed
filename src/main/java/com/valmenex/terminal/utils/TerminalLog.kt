package com.valmenex.terminal.utils

import com.valmenex.terminal.utils.logging.ErrorReporter as Reporter

// The terminal's log entry point: hands each error, action and exception to the ErrorReporter.
object TerminalLog {

    // Callers reach the reporter's (static) calls through these, from Kotlin too.
    @JvmField
    val ErrorReporter: TerminalLog = this

    @JvmField
    val defaultErrorReporter: TerminalLog = this

    @JvmField
    val errorReporter: TerminalLog = this

    @JvmStatic
    fun logException(exception: Throwable) {
        Reporter.logException(exception)
    }

    @JvmStatic
    fun logError(errorMessage: String) {
        Reporter.logError(errorMessage)
    }

    @JvmStatic
    fun logAction(action: String, label: String) {
        Reporter.logAction(action, label)
    }
}
