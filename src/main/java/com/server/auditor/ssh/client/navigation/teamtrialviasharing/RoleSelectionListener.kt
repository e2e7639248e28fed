/*
 * Sends the spinner selection to the presenter by using the position as an index into
 * fragment.roles, so the adapter's item order must match that list.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.View
import android.widget.AdapterView

class RoleSelectionListener internal constructor(
    private val fragment: CreateTeamTrialSuccess
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        fragment.presenter.setRole(fragment.roles[position])
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
