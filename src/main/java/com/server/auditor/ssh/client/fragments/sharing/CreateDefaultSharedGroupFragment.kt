/*
 * Screen that shows a default shared group, the team's seat count, its existing members and a form
 * for inviting more, driven by a Moxy presenter through the TeamInviteView callbacks below. Each
 * callback wraps its UI work in lifecycleScope.launchWhenStarted, so presenter calls that arrive
 * before the view exists or while the fragment is stopped run once it reaches STARTED. User input
 * flows back through nested listeners: email edits go to setGroupName, spinner picks go to
 * setRole, and button or back presses go to onInvitePressed or onCloseClicked. showInvitationViews
 * must run before updateInvitationsList, because only it initializes inviteMembersAdapter.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.teaminvite.TeamInviteView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.icons.OsIconProvider.GroupIconFactory
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberAdapter
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.presenters.sharing.CreateDefaultSharedGroupPresenter
import com.server.auditor.ssh.client.input.KeyboardUtils
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.text.MessageFormat

class CreateDefaultSharedGroupFragment : MvpAppCompatFragment(R.layout.create_default_shared_group_layout),
    TeamInviteView {
    /**
     * Routes the system back press to presenter.onCloseClicked, so back behaves like the done
     * button.
     */
    private lateinit var callback: OnBackPressedCallback

    /**
     * Holds no view references; onBindViewHolder looks each child up by id on every bind.
     */
    private class InvitedMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Read-only list of current team members, fixed when the adapter is built;
     * showExistedMembersList makes a new adapter for new data.
     */
    private class InvitedMembersAdapter(private val items: List<TeamMemberItem>) :
        RecyclerView.Adapter<InvitedMemberViewHolder>() {

        override fun getItemCount(): Int = items.size

        /**
         * Ids equal positions, so they identify slots rather than members.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitedMemberViewHolder {
            return InvitedMemberViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.invited_member_with_role_item_layout, parent, false)
            )
        }

        override fun onBindViewHolder(holder: InvitedMemberViewHolder, position: Int) {
            val item = items[position]

            // The !! throws if the inflated row layout lacks this id; the member's role goes into
            // the result_message view next to the email.
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.member_email)!!.text = item.email
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.result_message)!!.text = item.role
        }
    }

    internal class GroupPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shows each group with the generic group icon, its title and a count of all hosts nested
     * under it.
     */
    internal class GroupPickerAdapter(private val items: List<GroupItem>) :
        RecyclerView.Adapter<GroupPickerViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupPickerViewHolder {
            return GroupPickerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.multiple_group_picker_recycler_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: GroupPickerViewHolder, position: Int) {
            val group = items[position].group

            holder.itemView.findViewById<AppCompatImageView>(ViewIds.imageView)!!
                .setImageDrawable(GroupIconFactory.create(holder.itemView.context))

            // The string resource is used as a MessageFormat pattern with the nested host count as
            // argument 0, so a pattern such as "{0} hosts" with a count of 3 gives "3 hosts".
            val hostsTitle = holder.itemView.context.resources.getString(R.string.hosts_plurals)
            val nestedHostsTitle = MessageFormat.format(hostsTitle, group.countAllNestedHosts)
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.footer_text)!!.text =
                nestedHostsTitle

            holder.itemView.findViewById<AppCompatTextView>(ViewIds.header_text)!!.text =
                group.title
        }
    }

    /**
     * The position indexes roles directly, so the spinner entries must match team_member_roles in
     * order and count, or roles[position] throws or picks the wrong role.
     */
    class RolePickerItemSelectedListener(private val shareInviteFragment: CreateDefaultSharedGroupFragment) :
        AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            adapterView: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            shareInviteFragment.presenter.setRole(shareInviteFragment.roles[position])
        }

        /**
         * Leaves the presenter's current role unchanged.
         */
        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
    }

    /**
     * Sends the whole current text of the field to the presenter after each edit, not just the
     * changed range.
     */
    class InviteEmailTextWatcher(private val shareInviteFragment: CreateDefaultSharedGroupFragment) :
        TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            shareInviteFragment.presenter.setGroupName(editable.toString())
        }

    }

    /**
     * Created through Moxy's delegate; the nested listeners reach it through their fragment
     * reference.
     */
    val presenter by moxyPresenter { CreateDefaultSharedGroupPresenter() }

    /**
     * Lazy because resources need the fragment to be attached; read on first use by the role
     * picker.
     */
    val roles: Array<String> by lazy { resources.getStringArray(R.array.team_member_roles) }

    /**
     * Set only by showInvitationViews; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inviteMembersAdapter: InviteMemberAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the dispatcher drops it when the
        // fragment is destroyed.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            presenter.onCloseClicked()
        }
        callback.isEnabled = true
    }

    override fun clearInviteEmailText() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextInputEditText>(ViewIds.new_team_member_field)!!.text?.clear()
        }
    }

    override fun showInvitationViews() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<Group>(ViewIds.inviting_members_list)!!.visibility =
                View.VISIBLE
            val verticalOffsetPx =
                resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)

            // Each call builds a new adapter and adds more item decorations to the same
            // RecyclerView.
            inviteMembersAdapter = InviteMemberAdapter()
            requireView().findViewById<RecyclerView>(ViewIds.emails_list)!!.apply {
                adapter = inviteMembersAdapter
                addItemDecoration(
                    SpacingItemDecoration(
                        0,
                        verticalOffsetPx
                    )
                )
                addItemDecoration(
                    SpacingItemDecoration(
                        0,
                        verticalOffsetPx
                    )
                )
                layoutManager = LinearLayoutManager(context)
            }
        }
    }

    /**
     * Replaces the adapter's items wholesale and redraws every row; an empty list clears the
     * visible invitations.
     */
    override fun updateInvitationsList(list: List<InviteMemberItem>) {
        lifecycleScope.launchWhenStarted {
            with(inviteMembersAdapter) {
                items.clear()
                items.addAll(list)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Greys out the invite button; enableInviteButton reverses it, and the presenter decides when.
     */
    override fun disableInviteButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.add_another_member_button)!!.isEnabled =
                false
        }
    }

    override fun enableInviteButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.add_another_member_button)!!.isEnabled =
                true
        }
    }

    /**
     * Shown while team info loads; hideFetchingTeamInfoProgress hides it again with GONE, so it
     * takes no layout space.
     */
    override fun showFetchingTeamInfoProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<Group>(ViewIds.fetching_team_info_group)!!.visibility =
                View.VISIBLE
        }
    }

    override fun hideFetchingTeamInfoProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<Group>(ViewIds.fetching_team_info_group)!!.visibility =
                View.GONE
        }
    }

    /**
     * Each tap hands control to the presenter; this fragment does no validation itself.
     */
    override fun initInviteButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.add_another_member_button)!!.setOnClickListener {
                presenter.onInvitePressed()
            }
        }
    }

    /**
     * Each call adds another watcher, so calling it twice would send every edit to the presenter
     * twice; the keyboard is opened on the same field.
     */
    override fun initInviteEmailText() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(ViewIds.new_team_member_field)!!
                .addTextChangedListener(InviteEmailTextWatcher(this@CreateDefaultSharedGroupFragment))

            KeyboardUtils.showKeyboard(requireView().findViewById(ViewIds.new_team_member_field))
        }
    }

    /**
     * Pushes the spinner's current choice to the presenter before installing the listener, so the
     * presenter has a role even if the user never touches the spinner.
     */
    override fun initRolePicker() {
        lifecycleScope.launchWhenStarted {
            val currentRolePosition =
                requireView().findViewById<AppCompatSpinner>(ViewIds.member_role_spinner)!!.selectedItemPosition
            presenter.setRole(roles[currentRolePosition])
            requireView().findViewById<AppCompatSpinner>(ViewIds.member_role_spinner)!!
                .onItemSelectedListener =
                RolePickerItemSelectedListener(this@CreateDefaultSharedGroupFragment)
        }
    }

    /**
     * If initRolePicker's listener is already installed, this selection change reaches
     * presenter.setRole through it.
     */
    override fun initDefaultRole(position: Int) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatSpinner>(ViewIds.member_role_spinner)!!
                .setSelection(position)
        }
    }

    /**
     * Only made visible here; nothing in this fragment hides it again.
     */
    override fun showCouldNotFetchTeamInfo() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.fetching_team_error_text)!!.visibility =
                View.VISIBLE
        }
    }

    /**
     * Unhides the group and fills the list with a fresh adapter; each call adds another spacing
     * decoration to the same RecyclerView.
     */
    override fun showExistedMembersList(list: List<TeamMemberItem>) {
        lifecycleScope.launchWhenStarted {
            val verticalOffsetPx =
                resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
            requireView().findViewById<Group>(ViewIds.existing_members_list)!!.visibility =
                View.VISIBLE
            with(requireView().findViewById<RecyclerView>(ViewIds.existing_emails_list)!!) {
                adapter = InvitedMembersAdapter(list)
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(
                    SpacingItemDecoration(
                        0,
                        verticalOffsetPx
                    )
                )
            }
        }
    }

    /**
     * Done and back both end up in presenter.onCloseClicked, which decides whether to finish via
     * navigateDone.
     */
    override fun initDoneButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.done_button)!!.setOnClickListener {
                presenter.onCloseClicked()
            }
        }
    }

    /**
     * Uses spacing_sm as the first spacing argument and 1 as the second, unlike the member lists,
     * which pass 0 and the vertical team spacing; the group is shown only after the list is set
     * up.
     */
    override fun initDefaultSharedGroupView(list: List<GroupItem>) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<RecyclerView>(R.id.default_shared_group_list)!!.apply {
                adapter = GroupPickerAdapter(list)
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(
                    SpacingItemDecoration(
                        context.resources.getDimensionPixelSize(R.dimen.spacing_sm),
                        1
                    )
                )
            }
            requireView().findViewById<Group>(R.id.default_shared_group_list_group)!!.visibility =
                View.VISIBLE
        }
    }

    /**
     * For example, occupied 3 and total 5 are passed as the two format arguments of
     * seats_seized_from_total.
     */
    override fun showTeamSeats(occupied: Int, total: Int) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.seats_count_text)!!.apply {
                text = getString(R.string.seats_seized_from_total, occupied, total)
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Finishes the whole hosting activity rather than just removing this fragment.
     */
    override fun navigateDone() {
        lifecycleScope.launchWhenStarted {
            requireActivity().finish()
        }
    }
}
