package com.valmenex.terminal.utils

// Adds a line "tag: message" to an in-memory log (the sessions race log of SessionManager)
fun appendLog(logger: StringBuilder, tag: String, message: String) {
    synchronized(logger) {
        logger.append(tag).append(": ").append(message).append('\n')
    }
}
