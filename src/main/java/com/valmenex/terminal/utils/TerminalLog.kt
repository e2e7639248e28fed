package com.valmenex.terminal.utils

import com.valmenex.terminal.utils.logging.ErrorReporter as Reporter

// The terminal's log entry point: hands each error, action and exception to the ErrorReporter.
object TerminalLog {

    @JvmField
    val ErrorReporter: Reporter = Reporter.INSTANCE

    @JvmField
    val defaultErrorReporter: Reporter = Reporter.INSTANCE

    @JvmField
    val errorReporter: Reporter = Reporter.INSTANCE

    @JvmStatic
    fun logException(exception: Throwable) {
        ErrorReporter.logException(exception)
    }

    @JvmStatic
    fun logError(errorMessage: String) {
        ErrorReporter.logError(errorMessage)
    }

    @JvmStatic
    fun logAction(action: String, label: String) {
        ErrorReporter.logAction(action, label)
    }
}
