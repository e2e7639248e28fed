/*
 * Forwards the group name field's text to the fragment's presenter after each edit, and the other
 * two callbacks do nothing.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.text.Editable
import android.text.TextWatcher

class CreateDefaultGroupNameWatcher(private val fragment: CreateDefaultSharedGroupFragment) :
    TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is sent as an empty name.
        val value = s?.toString() ?: ""
        fragment.presenter.setGroupName(value)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
