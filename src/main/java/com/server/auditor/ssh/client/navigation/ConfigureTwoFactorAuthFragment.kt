/*
 * A Moxy view for the first two-factor step. The presenter, which Moxy keeps across re-creations,
 * receives both button clicks and answers through showInstallAuthyScreen or logout. Each view
 * method runs inside launchWhenStarted, so view lookups, navigation and activity calls happen only
 * while the fragment is at least started.
 */
package com.server.auditor.ssh.client.navigation

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner
import com.server.auditor.ssh.client.auth.ConfigureTwoFactorAuthView
import com.server.auditor.ssh.client.presenters.ConfigureTwoFactorAuthPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

// The first step of the two-factor set-up that the team requires: set it up now, or log out.
class ConfigureTwoFactorAuthFragment :
    MvpAppCompatFragment(R.layout.require_two_factor_auth_configure_layout), ConfigureTwoFactorAuthView {

    private val presenter by moxyPresenter { ConfigureTwoFactorAuthPresenter() }

    override fun initView() {
        // This is deferred until started so that requireView() has a view to return; the !! fails
        // at once if the layout lacks the button.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.configure_button)!!
                .setOnClickListener { presenter.onConfigureButtonClicked() }
            requireView().findViewById<View>(R.id.logout_button)!!
                .setOnClickListener { presenter.onLogoutButtonClicked() }
        }
    }

    override fun showInstallAuthyScreen() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigate(TwoFactorAuthNavigations.installAuthyAction())
        }
    }

    override fun logout() {
        lifecycleScope.launchWhenStarted {
            // The session is cleaned and the splash screen opened first; finish() then removes
            // this activity, so back does not return to it.
            SessionCleaner.logoutAndOpenSplash(requireActivity())
            requireActivity().finish()
        }
    }
}
