/*
 * Carries out the presenter's commands for the first screen of the expired subscription flow. Each
 * command runs inside launchWhenStarted, so it waits until the fragment is started. The commands
 * are navigating to one of two expiry fragments, opening the account fetching activity, or
 * finishing the activity. The fetching activity's result and every back press go back to the
 * presenter, which picks the next command.
 */
package com.server.auditor.ssh.client.fragments.team

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.auth.ExpiredView
import com.server.auditor.ssh.client.navigation.FetchingAccountActivity
import com.server.auditor.ssh.client.presenters.teamtrial.ExpiredSubscriptionStartPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ExpiredSubscriptionStartFragment :
        MvpAppCompatFragment(R.layout.expired_subscription_start_fragment_layout),
        ExpiredView {

    private val presenter by moxyPresenter {
        // If the launching intent lacks this extra, the default true is used, so only a caller
        // that sets it false hides the basic plan.
        val showBasicPlan = requireActivity().intent.getBooleanExtra(
                "show_basic_plan",
                true
        )
        ExpiredSubscriptionStartPresenter(showBasicPlan)
    }

    private lateinit var backPressedCallback: OnBackPressedCallback

    override fun navigateToPremiumExpired(isOwnerWithoutMembersAndSharedGroups: Boolean) {
        // Suspends until the lifecycle reaches STARTED, so the NavController is not used while the
        // fragment is stopped; the block is cancelled if the fragment is destroyed first.
        lifecycleScope.launchWhenStarted {
            val action = ExpiredSubscriptionStartFragmentDirections
                    .actionToTeamTrialForPremiumExpiredFragment(
                            isOwnerWithoutMembersAndSharedGroups
                    )
            findNavController().navigate(action)
        }
    }

    override fun navigateToTeamTrialExpired(showBasicPlan: Boolean) {
        lifecycleScope.launchWhenStarted {
            val action = ExpiredSubscriptionStartFragmentDirections
                    .actionToTermiusTrialExpiredFragment(
                            showBasicPlan
                    )
            findNavController().navigate(action)
        }
    }

    override fun showFetchingAccountScreen() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), FetchingAccountActivity::class.java)
            // request code of the account fetching screen, handled by the presenter
            startActivityForResult(intent, 5384)
        }
    }

    override fun finishScreen() {
        lifecycleScope.launchWhenStarted { requireActivity().finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is passed on unfiltered; the presenter compares the request code itself.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With this fragment as lifecycle owner, the dispatcher calls the callback only while the
        // fragment is started, replacing the default back action with the presenter's handler.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        backPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        backPressedCallback.remove()
        super.onDestroy()
    }
}
