package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.text.Editable
import android.text.TextWatcher
import com.server.auditor.ssh.client.encryption.CharBytesConverter

// The account screen's password field: each change goes to the presenter encoded as the
// registration screen passes it (the hex of its UTF-8 bytes, as bytes), the characters wiped after.
class PasswordTextWatcher(private val fragment: CreateTeamTrialAccount) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        if (editable == null) return
        val chars = CharArray(editable.length)
        editable.getChars(0, editable.length, chars, 0)
        val bytes = CharBytesConverter.toBytes(chars)
        chars.fill(0.toChar())
        val hexChars = CharBytesConverter.toHexChars(bytes)
        bytes.fill(0)
        val encodedPassword = CharBytesConverter.toBytes(hexChars)
        hexChars.fill(0.toChar())
        fragment.presenter.onAccountPasswordEntered(encodedPassword)
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
