/*
 * The presenter is built from the navigation arguments (days until expiry and whether to show the
 * count) and drives the screen through the TeamTrialInviteView callbacks. initView wires the
 * widgets once the groups are known. Later calls clear the e-mail field, replace the list of
 * invitees or finish the activity. User input flows back to the presenter only: the role picked in
 * the spinner, the typed address on add, and done. A system back press is routed to the same done
 * handling as the button.
 */
package com.server.auditor.ssh.client.fragments.team

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialInviteView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberAdapter
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialExpiresSomeDaysInviteMembersPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The team trial's "expires in some days" invitations: the team's shared groups, then members invited
 * by e-mail with a role, each shown as it is sent; done closes the screen.
 */
class TeamTrialExpiresInviteMembersFragment :
        MvpAppCompatFragment(R.layout.team_trial_expires_invite_members_fragment),
        TeamTrialInviteView {

    private val navArgs by navArgs<TeamTrialExpiresInviteMembersFragmentArgs>()

    /**
     * moxyPresenter keeps one presenter across configuration changes, so the navigation arguments
     * are read only when it is first created.
     */
    private val presenter: TeamTrialExpiresSomeDaysInviteMembersPresenter by moxyPresenter {
        TeamTrialExpiresSomeDaysInviteMembersPresenter(navArgs.daysUntilExpires, navArgs.isNeedToShowDaysCount)
    }

    private val adapter = InviteMemberAdapter()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to this fragment's lifecycle, the callback intercepts back only while the fragment
        // is started, and turns it into the done action instead of a plain pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onDoneButtonClicked()
        }
    }

    override fun onDestroy() {
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun initView(values: List<GroupItem>) {
        // The header shows the group titles joined with ", "; an empty list leaves it blank.
        requireView().findViewById<TextView>(ViewIds.group_header_text)!!.text =
                values.joinToString { it.group.title }
        requireView().findViewById<RecyclerView>(ViewIds.emails_list)!!.apply {
            adapter = this@TeamTrialExpiresInviteMembersFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        // The listener captures this same array, so the spinner position indexes exactly the role
        // shown at that position.
        val roles = resources.getStringArray(R.array.team_member_roles)
        requireView().findViewById<Spinner>(ViewIds.member_role_spinner)!!.apply {
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, roles)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    presenter.setMemberRole(roles[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        requireView().findViewById<View>(ViewIds.add_another_member_button)!!.setOnClickListener {
            // The text is passed untrimmed and unchecked; the field is emptied only when the
            // presenter calls clearTeamMemberEmailField.
            presenter.onAddAnotherMemberButtonClicked(
                    requireView().findViewById<EditText>(ViewIds.new_team_member_field)!!.text.toString()
            )
        }
        requireView().findViewById<View>(ViewIds.done_button)!!.setOnClickListener {
            presenter.onDoneButtonClicked()
        }
    }

    override fun showSubtitleWithDaysCount(daysCount: Long) {
        requireView().findViewById<TextView>(ViewIds.expires_info_subtitle)!!.text =
                getString(R.string.team_trial_expires_five_days_label, daysCount)
    }

    override fun clearTeamMemberEmailField() {
        requireView().findViewById<EditText>(ViewIds.new_team_member_field)!!.setText("")
    }

    override fun updateInvitingMembersList(invitingMembers: List<InviteMemberItem>) {
        // The adapter's list is replaced as a whole on every update and fully redrawn, so the
        // presenter must send the complete list each time, not only the new member.
        adapter.items.clear()
        adapter.items.addAll(invitingMembers)
        adapter.notifyDataSetChanged()
    }

    override fun doneInviteProcess() {
        // finish is deferred until the fragment is at least started, so a call that arrives while
        // it is stopped runs on return rather than against a stopped activity.
        lifecycleScope.launchWhenStarted { requireActivity().finish() }
    }
}
