package com.server.auditor.ssh.client.utils

// Reading `when (...) { ... }.exhaustive` or calling `.consume()` makes the `when` an expression,
// so the compiler requires every branch of a sealed type to be handled.
val <T> T.exhaustive: T
    get() = this

fun Any?.consume() = Unit
