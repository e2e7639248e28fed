/*
 * Returns a fragment's arguments bundle as a function, and throws IllegalStateException when those
 * arguments are null.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import androidx.fragment.app.Fragment

class CreateTeamTrialSuccessArgsProvider(private val fragment: Fragment) : () -> Bundle {

    override fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
