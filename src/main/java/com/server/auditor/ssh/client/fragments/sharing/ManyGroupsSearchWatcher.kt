/*
 * Sends the search field's full text to the presenter as a query after every edit, and the other
 * two callbacks do nothing.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.text.Editable
import android.text.TextWatcher

class ManyGroupsSearchWatcher(private val fragment: ManyGroupsSharedInvitationsFragment) :
    TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is sent as an empty query.
        val query = s?.toString() ?: ""
        fragment.presenter.onSearchQueryChanged(query)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
