/*
 * A Moxy view for the step that asks the user to install the authenticator app. Back, the
 * instructions link and approve forward to the presenter, which replies with navigateUp,
 * openInstructionsLink or showEnterPasswordScreen. Each reply runs under launchWhenStarted, so
 * views and the NavController are used only while the fragment is started.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.auth.PasswordView
import com.server.auditor.ssh.client.presenters.InstallAuthyPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

// The two-factor set-up's step that asks to install the authenticator app (Authy), with its instructions.
class InstallAuthyFragment :
    MvpAppCompatFragment(R.layout.require_two_factor_auth_install_authy_layout), PasswordView {

    private val presenter by moxyPresenter { InstallAuthyPresenter() }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.back_button)!!
                .setOnClickListener { presenter.onBackPressed() }
            requireView().findViewById<View>(R.id.authy_instruction_link)!!
                .setOnClickListener { presenter.onInstructionsLinkClicked() }
            requireView().findViewById<View>(R.id.approve_button)!!
                .setOnClickListener { presenter.onApproveButtonClicked() }
        }
    }

    override fun showEnterPasswordScreen() {
        lifecycleScope.launchWhenStarted {
            // The action id must be reachable from the current destination in the nav graph, or
            // navigate throws.
            findNavController().navigate(R.id.action_install_authy_to_enter_password)
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigateUp()
        }
    }

    override fun openInstructionsLink() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.two_auth_instructions_link)))
            // The intent starts only if some app can handle it, so with no browser the click does
            // nothing instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            }
        }
    }
}
