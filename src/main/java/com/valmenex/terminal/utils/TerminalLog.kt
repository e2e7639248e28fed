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
