/*
 * Runs the screen where a team name is entered while starting a team trial through sharing, with a
 * Moxy presenter making the decisions. The presenter calls initView to attach listeners. Text
 * edits and button clicks are passed back to the presenter, which answers by enabling the continue
 * button, filling in the name, or navigating onward or up. Every view call waits in
 * launchWhenStarted, so it runs only once the fragment's lifecycle has reached STARTED. The system
 * back press and the back button both end in presenter.onBackPressed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialView2
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialCompanyDetailsPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialCompanyDetails : MvpAppCompatFragment(R.layout.create_team_trial_company_details), TeamTrialView2 {

    private val args: CreateTeamTrialCompanyDetailsArgs by navArgs()
    /**
     * The nav args are read only when the presenter is first created, so the presenter gets the
     * sharing key, group id, group name key and host flag from the navigation arguments.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialCompanyDetailsPresenter(args.sharingKey, args.sharingGroupId,
            args.groupNameKey, args.isExistingGroupForHost)
    }
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun updateContinueButtonVisibility(enabled: Boolean) {
        // The block is held until the lifecycle is at least STARTED; the !! throws if the fragment
        // has no view by the time it runs.
        lifecycleScope.launchWhenStarted {
            view?.findViewById<MaterialButton>(ViewIds.continue_button)!!.isEnabled = enabled
        }
    }

    override fun navigateToLoadingScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharingGroupName: String,
        teamName: String,
        isExistingGroupForHost: Boolean
    ) {
        lifecycleScope.launchWhenStarted {
            val createTeamTrialSharingData = CreateTeamTrialSharingData(
                sharingType = sharingType,
                sharingGroupId = sharingGroupId,
                sharingGroupName = sharingGroupName,
                teamName = teamName,
                isExistingGroupForHost = isExistingGroupForHost
            )
            // The loading screen gets all five values bundled into one CreateTeamTrialSharingData
            // argument.
            findNavController().navigate(
                TeamTrialSharingDirections.toCreateTeamTrialLoading(
                    createTeamTrialSharingData
                )
            )
        }
    }

    override fun setTeamName(name: String) {
        lifecycleScope.launchWhenStarted {
            // If initView has already attached its watcher, this setText fires afterTextChanged,
            // so the presenter also receives onTeamNameEntered with this name.
            view?.findViewById<MaterialEditText>(ViewIds.person_name_edit_field)!!.setText(name)
        }
    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            view?.findViewById<TextView>(ViewIds.person_name_edit_field)!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // A null Editable is sent as an empty string, so the presenter always gets a
                    // non-null name.
                    presenter.onTeamNameEntered(s?.toString() ?: "")
                }

            })

            view?.findViewById<AppCompatImageView>(ViewIds.back_button)!!.setOnClickListener {
                presenter.onBackPressed()
            }
            view?.findViewById<MaterialButton>(ViewIds.continue_button)!!.setOnClickListener {
                presenter.onContinueButtonClicked()
            }
        }
    }

    override fun navigateToCreateAccountScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharingGroupName: String,
        teamName: String,
        isExistingGroupForHost: Boolean
    ) {
        lifecycleScope.launchWhenStarted {
            // Unlike the loading screen, the account screen takes the same five values as separate
            // arguments.
            findNavController().navigate(
                TeamTrialSharingDirections.toCreateTeamTrialAccount(
                    sharingType, sharingGroupId, sharingGroupName, teamName, isExistingGroupForHost
                )
            )
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as its lifecycle owner. While it is
        // enabled, a system back press goes to the presenter instead of the default back
        // navigation.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // Removes the callback explicitly so that it no longer intercepts back presses after the
        // fragment is destroyed.
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    companion object {

    }
}
