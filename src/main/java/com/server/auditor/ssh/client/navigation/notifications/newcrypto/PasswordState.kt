package com.server.auditor.ssh.client.navigation.notifications.newcrypto

// What the migration screens have entered so far: the code (or text) of the screen, the encoded password
// (hex of its UTF-8 bytes, wiped when replaced) and whether the terms of the new password were accepted.
class PasswordState {
    var password: String = ""
    var encodedPassword: ByteArray = ByteArray(0)
    var termsAccepted: Boolean = false
}
