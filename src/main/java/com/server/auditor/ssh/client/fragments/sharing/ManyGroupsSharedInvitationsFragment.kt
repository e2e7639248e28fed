/*
 * Runs the screen where a user invites team members by email while several groups are shared at
 * once. The presenter is built from the shared group ids in the navigation arguments and drives
 * the screen by calling the InviteView methods here. Each of those methods wraps its view work in
 * lifecycleScope.launchWhenStarted, so view lookups wait until the fragment is started and has a
 * view. Back presses and the done button both go to the presenter, and navigateDone closes the
 * host activity. Views are found through the private extension properties at the end of the file.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.teaminvite.InviteView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberAdapter
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.presenters.sharing.ManyGroupsSharedInvitationsPresenter
import com.server.auditor.ssh.client.icons.OsIconProvider.GroupIconFactory
import java.text.MessageFormat
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ManyGroupsSharedInvitationsFragment :
    MvpAppCompatFragment(R.layout.many_groups_shared_invitations_layout), InviteView {

    /**
     * Read lazily, so the presenter factory below is the first place that needs the navigation
     * arguments.
     */
    private val args by navArgs<ManyGroupsSharedInvitationsFragmentArgs>()

    /**
     * The factory passes the shared group ids from the arguments, so the screen cannot be opened
     * without them.
     */
    val presenter: ManyGroupsSharedInvitationsPresenter by moxyPresenter {
        ManyGroupsSharedInvitationsPresenter(args.getSharedGroupIds())
    }

    /**
     * Loaded on first use. initRolePicker indexes it by spinner position, so its order has to
     * match the spinner's entries.
     */
    val rolesList: Array<String> by lazy {
        resources.getStringArray(R.array.team_member_roles)
    }
    private lateinit var inviteMembersAdapter: InviteMemberAdapter
    private lateinit var callback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner. Back presses go to
        // presenter.onCancelClicked instead of the default back behaviour.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onCancelClicked()
        }
        callback.isEnabled = true
    }

    override fun onDestroy() {
        // Unregisters the back handler before the fragment is torn down.
        callback.remove();
        super.onDestroy()
    }

    override fun updateInvitationsList(list: List<InviteMemberItem>) {
        // Replaces the whole list and redraws every row. The adapter must already have been
        // assigned by initInvitationsList, because it is lateinit.
        lifecycleScope.launchWhenStarted {
            inviteMembersAdapter.items.clear()
            inviteMembersAdapter.items.addAll(list)
            inviteMembersAdapter.notifyDataSetChanged()
        }
    }

    override fun navigateDone() {
        lifecycleScope.launchWhenStarted {
            // Closes the whole host activity rather than only this fragment.
            requireActivity().finish()
        }
    }

    /**
     * Shows the shared groups as rows of icon, title and nested host count. The list is fixed when
     * the adapter is built.
     */
    internal class GroupsRecyclerAdapter(private val items: List<GroupItem>) :
        RecyclerView.Adapter<GroupViewHolder>() {
        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            val model = items[position].group
            holder.itemView.imageView.setImageDrawable(GroupIconFactory.create(holder.itemView.context))
            // hosts_plurals is used as a MessageFormat pattern. For example, a pattern of "{0}
            // hosts" with countAllNestedHosts of 3 gives "3 hosts".
            var hostsTotalCount = holder.itemView.context.resources.getString(R.string.hosts_plurals)
            hostsTotalCount = MessageFormat.format(hostsTotalCount, model.countAllNestedHosts)
            holder.itemView.footer_text.text = hostsTotalCount
            holder.itemView.header_text.text = model.title
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            return GroupViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.multiple_group_picker_recycler_item, parent, false)
            )
        }

        override fun getItemCount(): Int = items.size

    }

    /**
     * A plain holder. Binding finds the child views by id each time through the View extensions
     * below.
     */
    internal class GroupViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)


    override fun initInvitationsList() {
        lifecycleScope.launchWhenStarted {
            val spacing =
                resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
            // Creates the adapter that updateInvitationsList later fills. Any update that runs
            // before this point would hit an unassigned lateinit.
            inviteMembersAdapter = InviteMemberAdapter()
            emails_list.apply {
                addItemDecoration(SpacingItemDecoration(0, spacing))
                layoutManager = LinearLayoutManager(context)
                adapter = inviteMembersAdapter
            }
        }
    }

    override fun initRolePicker() {
        lifecycleScope.launchWhenStarted {
            // Sends the currently selected role to the presenter before the listener is attached,
            // so the presenter has a role even if the user never touches the spinner.
            val role =
                rolesList[member_role_spinner.selectedItemPosition]
            presenter.setRole(role)
            member_role_spinner.onItemSelectedListener =
                ManyGroupsRoleSelectedListener(this@ManyGroupsSharedInvitationsFragment)
        }
    }

    override fun initSharedGroupsListView(list: MutableList<GroupItem>) {
        lifecycleScope.launchWhenStarted {
            // Passes the group list and this fragment to ShowManyGroupsSharedList and runs it
            // inside the launched coroutine's scope.
            ShowManyGroupsSharedList(list, this@ManyGroupsSharedInvitationsFragment).invoke(this)
        }
    }

    override fun initInviteEmailText() {
        lifecycleScope.launchWhenStarted {
            new_team_member_field.addTextChangedListener(
                ManyGroupsSearchWatcher(
                    this@ManyGroupsSharedInvitationsFragment
                )
            )
        }
    }

    override fun disableInviteButton() {
        lifecycleScope.launchWhenStarted {
            add_another_member_button.isEnabled = false
        }
    }

    override fun focusInputAndTriggerKeyboard() {
        lifecycleScope.launchWhenStarted {
            // Focus is requested first because the input method shows the keyboard for the focused
            // field.
            new_team_member_field.requestFocus()
            val inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT asks for the keyboard as a non-explicit request.
            inputMethodManager.showSoftInput(
                new_team_member_field,
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    override fun initInviteButton() {
        lifecycleScope.launchWhenStarted {
            add_another_member_button.setOnClickListener { presenter.onInvitePressed() }
        }
    }

    override fun clearInviteEmailText() {
        lifecycleScope.launchWhenStarted {
            // The safe call skips clearing when the field has no editable text.
            new_team_member_field.text?.clear()
        }
    }

    override fun enableInviteButton() {
        lifecycleScope.launchWhenStarted {
            add_another_member_button.isEnabled = true
        }
    }


    override fun initDoneButton() {
        lifecycleScope.launchWhenStarted {
            done_button.setOnClickListener { presenter.onCloseClicked() }
        }
    }

    override fun initDefaultRole(selectedRoleIndex: Int) {
        lifecycleScope.launchWhenStarted {
            // If initRolePicker has already attached its listener, a changed selection is reported
            // through that listener.
            member_role_spinner.setSelection(selectedRoleIndex)
        }
    }

    override fun showTeamSeats(seizedSeats: Int, totalSeats: Int) {
        lifecycleScope.launchWhenStarted {
            // Fills in both counts. For example, 3 seized seats of 10 total go into the two format
            // arguments of seats_seized_from_total. The text becomes visible only when this method
            // is called.
            seats_count_text.text =
                getString(R.string.seats_seized_from_total, seizedSeats, totalSeats)
            seats_count_text.visibility = View.VISIBLE
        }
    }
}

// Views of the layout, read as kotlinx.android.synthetic read them
private val ManyGroupsSharedInvitationsFragment.emails_list: RecyclerView get() = requireView().findViewById(R.id.emails_list)!!
/**
 * Each access calls findViewById again. requireView throws if the fragment has no view, and !!
 * throws if the id is missing from the layout.
 */
private val ManyGroupsSharedInvitationsFragment.member_role_spinner: Spinner get() = requireView().findViewById(R.id.member_role_spinner)!!
private val ManyGroupsSharedInvitationsFragment.new_team_member_field: EditText get() = requireView().findViewById(R.id.new_team_member_field)!!
private val ManyGroupsSharedInvitationsFragment.add_another_member_button: View get() = requireView().findViewById(R.id.add_another_member_button)!!
private val ManyGroupsSharedInvitationsFragment.done_button: View get() = requireView().findViewById(R.id.done_button)!!
private val ManyGroupsSharedInvitationsFragment.seats_count_text: TextView get() = requireView().findViewById(R.id.seats_count_text)!!
/**
 * Used by GroupsRecyclerAdapter on row views. A lookup that finds nothing fails at once through
 * !!.
 */
private val View.imageView: ImageView get() = findViewById(R.id.imageView)!!
private val View.footer_text: TextView get() = findViewById(R.id.footer_text)!!
private val View.header_text: TextView get() = findViewById(R.id.header_text)!!
