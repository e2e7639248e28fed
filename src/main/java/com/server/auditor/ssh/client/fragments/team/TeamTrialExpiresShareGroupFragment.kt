/*
 * Shows a screen in the team-trial expiry flow where the user names a group to share, and acts as
 * the Moxy view for a presenter built from the navigation arguments. The presenter calls initView,
 * which fills the subtitle and wires the name field, the buttons and the back press. The fragment
 * sends the user's choices back to the presenter, which then calls the navigation, close or error
 * methods here. Each of those callbacks is wrapped in launchWhenStarted, so UI work requested
 * while the fragment is stopped waits until it is started again.
 */
package com.server.auditor.ssh.client.fragments.team

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresShareGroupView
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialExpiresSomeDaysShareGroupPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class TeamTrialExpiresShareGroupFragment :
        MvpAppCompatFragment(R.layout.team_trial_expires_share_group_fragment),
        TeamTrialExpiresShareGroupView {

    private val navArgs by navArgs<TeamTrialExpiresShareGroupFragmentArgs>()

    /**
     * The presenter is created lazily through moxyPresenter, using the isNeedInviteMembers and
     * daysUntilExpires navigation arguments.
     */
    private val presenter: TeamTrialExpiresSomeDaysShareGroupPresenter by moxyPresenter {
        TeamTrialExpiresSomeDaysShareGroupPresenter(
            navArgs.isNeedInviteMembers, navArgs.daysUntilExpires
        )
    }

    /**
     * Holds the last text read from the name field; if the field is never edited, continue sends
     * this default.
     */
    private var groupName: String = "Shared Group"

    /**
     * Assigned only in initView and removed in onDestroy, so initView must run before the fragment
     * is destroyed, or the lateinit access throws.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    companion object {}

    override fun openInviteScreen(daysUntilExpires: Long) {
        // launchWhenStarted suspends until the lifecycle is at least STARTED, so a navigation
        // request that arrives in the background runs on return rather than against a stopped
        // fragment.
        lifecycleScope.launchWhenStarted {
            val directions = TeamTrialExpiresShareGroupFragmentDirections
                    .actionToTeamTrialExpiresInviteMembersFragment(
                            false,
                            daysUntilExpires
                    )
            // Navigates from the share-group screen to the invite-members screen, passing the
            // given days count.
            findNavController().navigate(directions)
        }
    }

    override fun openSuccessfulSharingScreen(sharedGroupId: Long) {
        lifecycleScope.launchWhenStarted {
            val directions = TeamTrialExpiresShareGroupFragmentDirections
                    .actionToTeamTrialExpiresGroupWasSharedFragment(
                            sharedGroupId
                    )
            findNavController().navigate(directions)
        }
    }

    override fun closeScreen() {
        lifecycleScope.launchWhenStarted {
            // Finishes the hosting activity, which closes the whole flow, not just this fragment.
            requireActivity().finish()
        }
    }

    override fun showSharingError() {
        lifecycleScope.launchWhenStarted {
            Toast.makeText(requireContext(), R.string.sharing_group_error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Detaches the back callback from the activity's dispatcher before the fragment goes away.
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun initView(daysUntilExpires: Long) {
        requireView().findViewById<AppCompatTextView>(ViewIds.expires_info_subtitle)!!.text =
                getString(
                        R.string.team_trial_expires_info_share_group_subtitle,
                        daysUntilExpires
                )

        requireView().findViewById<TextView>(ViewIds.group_name_edit_field)!!
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Reads the field again through the view rather than using the listener's
                        // argument, and keeps the result in groupName for the continue button.
                        groupName = requireView().findViewById<MaterialEditText>(
                                ViewIds.group_name_edit_field
                        )!!.text.toString()

                        // The button is enabled only when the text has at least one non-whitespace
                        // character: "" and "   " disable it, and " a" enables it.
                        val activeBtn =
                                groupName.isBlank().not() && groupName.isNotEmpty()
                        requireView().findViewById<MaterialButton>(
                                        ViewIds.continue_button
                                )!!.isEnabled =
                                activeBtn
                    }

                    override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                    ) { /*Do nothing*/
                    }

                    override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                    ) { /*Do nothing*/
                    }
                })

        requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!.setOnClickListener {
            // Sends whatever groupName currently holds, which is the default name if no edit has
            // happened.
            presenter.onContinueButtonPressed(groupName)
        }

        requireView().findViewById<MaterialButton>(ViewIds.decide_later_button)!!
                .setOnClickListener {
                    presenter.onDecideLaterButtonPressed()
                }

        // Registered with this fragment as lifecycle owner, so the system back press takes the
        // same presenter path as the decide-later button.
        onBackPressedCallback =
                requireActivity().onBackPressedDispatcher.addCallback(this) {
                    presenter.onDecideLaterButtonPressed()
                }
        // Sets the callback as enabled so that back presses reach it.
        onBackPressedCallback.isEnabled = true
    }
}
