/*
 * Turns a spinner selection into a role by looking up the same position in the fragment's roles
 * list, and passes it to the presenter.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.view.View
import android.widget.AdapterView

class CreateDefaultRoleSelectedListener internal constructor(private val fragment: CreateDefaultSharedGroupFragment) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        fragment.presenter.setRole(fragment.roles[position])
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
