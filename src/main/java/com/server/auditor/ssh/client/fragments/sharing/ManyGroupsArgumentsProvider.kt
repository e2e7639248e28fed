/*
 * Supplies the fragment's arguments Bundle on demand, and throws IllegalStateException when the
 * fragment has none.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import androidx.fragment.app.Fragment

class ManyGroupsArgumentsProvider(private val fragment: Fragment) :
    () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: error("Fragment $fragment has null arguments")
    }

}
