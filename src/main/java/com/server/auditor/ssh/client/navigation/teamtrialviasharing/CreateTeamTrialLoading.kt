/*
 * Keeps the user on a loading screen while a presenter, built from the sharing data in this
 * fragment's navigation arguments, does its work, then moves to the success, error or offline
 * screen when the presenter calls one of the ResultView methods. Each move waits until the
 * fragment is started. While the fragment exists, back presses go to the presenter instead of
 * leaving the screen.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.ResultView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialLoadingPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialLoading : MvpAppCompatFragment(R.layout.create_team_trial_loading), ResultView {

    private val args by navArgs<CreateTeamTrialLoadingArgs>()

    /**
     * Moxy creates the presenter lazily from the navigation arguments, so those arguments must be
     * in place before the presenter is first used.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialLoadingPresenter(args.createTeamTrialSharingData)
    }

    override fun navigateToSuccessScreen(sharingGroupId: Long) {
        // launchWhenStarted holds the navigation until the fragment is at least STARTED, so a
        // result that arrives while the app is in the background is applied once it returns.
        lifecycleScope.launchWhenStarted {
            val action = CreateTeamTrialLoadingDirections.toCreateTeamTrialSuccess(sharingGroupId)

            findNavController().navigate(action)
        }
    }

    override fun navigateToErrorScreen(
        createTeamTrialSharingData: CreateTeamTrialSharingData
    ) {
        lifecycleScope.launchWhenStarted {
            val action =
                CreateTeamTrialLoadingDirections.toCreateTeamTrialError(createTeamTrialSharingData)

            findNavController().navigate(action)
        }
    }

    override fun navigateToOfflineScreen(
        createTeamTrialSharingData: CreateTeamTrialSharingData
    ) {
        lifecycleScope.launchWhenStarted {
            val action = CreateTeamTrialLoadingDirections.toCreateTeamTrialOffline(
                createTeamTrialSharingData
            )

            findNavController().navigate(action)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, and replaces the default back
        // navigation with a call to the presenter.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.stub()
        }

        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // Relies on onCreate having set the lateinit callback, and detaches it from the activity's
        // dispatcher before the fragment is torn down.
        onBackPressedCallback.remove()

        super.onDestroy()
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback
}
