package com.server.auditor.ssh.client.utils

import java.util.Locale

// A count of seconds as "mm:ss", for the throttling messages (e.g. 90 -> "01:30")
fun Int.formatAsMmSs(): String = String.format(Locale.US, "%02d:%02d", this / 60, this % 60)
