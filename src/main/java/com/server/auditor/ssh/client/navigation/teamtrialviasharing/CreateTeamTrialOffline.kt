/*
 * Shows the offline retry screen of the team trial flow. Retry, close and back presses go to a
 * presenter built from the navigation argument's sharing data. The presenter replies through the
 * view methods: retry opens the loading destination again with that data, navigateUp leaves the
 * flow, and finishFlow closes the activity with RESULT_CANCELED. Each reply runs inside
 * launchWhenResumed, so navigation and activity calls happen only while the fragment is resumed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity.RESULT_CANCELED
import android.os.Bundle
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
import com.server.auditor.ssh.client.contracts.teamtrial.RetryFlowView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialOfflinePresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialOffline : MvpAppCompatFragment(R.layout.create_team_trial_offline), RetryFlowView {

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val args: CreateTeamTrialOfflineArgs by navArgs()

    /**
     * Moxy creates the presenter lazily, so the navigation arguments must be readable by the time
     * it is first used.
     */
    private val presenter: CreateTeamTrialOfflinePresenter by moxyPresenter {
        CreateTeamTrialOfflinePresenter(args.createTeamTrialSharingData)
    }

    override fun initView() {
        lifecycleScope.launchWhenResumed {
            // Listeners are attached only after resume, so the view must exist by then or the
            // non-null assertion throws.
            view?.findViewById<MaterialButton>(ViewIds.retry_button)!!.setOnClickListener {
                presenter.onRetryButtonClicked()
            }
            view?.findViewById<AppCompatImageView>(ViewIds.close_button)!!.setOnClickListener {
                presenter.onCloseButtonClicked()
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenResumed {
            findNavController().apply {
                // Passing false pops everything above the loading destination but keeps it; the
                // navigateUp that follows then leaves loading as well.
                popBackStack(R.id.createTeamTrialLoading, false)
                navigateUp()
            }
        }
    }

    override fun retryLastServerRequest(createTeamTrialSharingData: CreateTeamTrialSharingData) {
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(
                CreateTeamTrialOfflineDirections.actionToCreateTeamTrialLoading(
                    createTeamTrialSharingData
                )
            )
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenResumed {
            requireActivity().setResult(RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as owner ties the callback to its lifecycle, and back
        // presses go to the presenter instead of the default pop.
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
