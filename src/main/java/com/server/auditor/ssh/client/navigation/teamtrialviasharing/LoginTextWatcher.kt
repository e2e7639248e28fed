/*
 * Waits until an edit is finished, then passes the field's whole text, or an empty string for a
 * null Editable, to the fragment's presenter; the other two callbacks do nothing.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.text.Editable
import android.text.TextWatcher

// The account screen's e-mail field: each change goes to the presenter.
class LoginTextWatcher(private val fragment: CreateTeamTrialAccount) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        fragment.presenter.onEmailChanged(editable?.toString() ?: "")
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
