package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.text.Editable
import android.text.TextWatcher
import com.server.auditor.ssh.client.encryption.CharBytesConverter

// The account screen's password field: each change goes to the presenter as bytes (as the
// registration screen passes it), the characters wiped after.
class PasswordTextWatcher(private val fragment: CreateTeamTrialAccount) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        if (editable == null) return
        val chars = CharArray(editable.length)
        editable.getChars(0, editable.length, chars, 0)
        val bytes = CharBytesConverter.toBytes(chars)
        chars.fill(0.toChar())
        fragment.presenter.onAccountPasswordEntered(bytes)
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
