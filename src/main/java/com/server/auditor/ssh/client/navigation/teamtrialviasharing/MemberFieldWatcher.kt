/*
 * Sends edits of the new-team-member field to the success fragment's presenter. Only
 * afterTextChanged does any work: it reads the whole field again from the fragment's view instead
 * of using the Editable it is given, then passes that text to onTextChanged.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.text.Editable
import android.text.TextWatcher
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.ViewIds

class MemberFieldWatcher(private val fragment: CreateTeamTrialSuccess) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        val text = fragment.view?.findViewById<MaterialEditText>(ViewIds.new_team_member_field)!!.text.toString()
        fragment.presenter.onTextChanged(text)
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
