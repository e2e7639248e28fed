/*
 * Shows the error screen of the team-trial-via-sharing flow as a Moxy fragment. Its presenter is
 * built from the sharing data in the navigation arguments. Button clicks and back presses go to
 * the presenter, and the overridden view methods retry, go back or end the activity. Each
 * navigation or activity change is wrapped in launchWhenStarted, so it runs only once the fragment
 * is at least started.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.FinishFlowView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialErrorPresenter

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialError : MvpAppCompatFragment(R.layout.create_team_trial_error), FinishFlowView {

    private val args: CreateTeamTrialErrorArgs by navArgs()

    /**
     * The presenter is created from the navigation arguments, so those arguments must be present
     * when it is first built.
     */
    private val presenter: CreateTeamTrialErrorPresenter by moxyPresenter {
        CreateTeamTrialErrorPresenter(args.createTeamTrialSharingData)
    }

    override fun initView() {
        // Listeners are attached only after the fragment starts, when the inflated layout holds
        // both buttons.
        lifecycleScope.launchWhenStarted {
            (view?.findViewById<View>(ViewIds.retry_button) as MaterialButton).setOnClickListener {
                presenter.onRetryButtonClicked()
            }

            (view?.findViewById<View>(ViewIds.close_button) as AppCompatImageView).setOnClickListener {
                presenter.onCloseButtonClicked()
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            // Pops back to the loading destination but keeps it (inclusive is false), then
            // navigateUp leaves it too, so both this screen and the loading screen are removed.
            findNavController().popBackStack(R.id.createTeamTrialLoading, false)
            findNavController().navigateUp()
        }
    }

    override fun retryLastServerRequest(createTeamTrialSharingData: CreateTeamTrialSharingData) {
        lifecycleScope.launchWhenStarted {
            // Opens the loading screen again with the data handed in.
            findNavController().navigate(
                CreateTeamTrialErrorDirections.toCreateTeamTrialLoading(createTeamTrialSharingData)
            )
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            // RESULT_CANCELED tells the launching activity that the flow ended without success.
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment as lifecycle owner, so back presses reach the presenter only while
        // the fragment is started, instead of the default back handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        onBackPressedCallback.remove()
        super.onDestroy()
    }
}
