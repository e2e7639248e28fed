/*
 * Shows a confirmation screen after groups have been shared with a team: a list of the shared
 * groups with nested host counts, an optional list of members with their roles, and a done button.
 * The fragment implements MembersView, so the Moxy presenter decides which of the init and hide
 * calls happen. Each call defers its view work through launchWhenStarted, so it runs only once the
 * view exists and the lifecycle has started. Back presses and the done button both go to the
 * presenter, and navigateDone finishes the whole host activity rather than popping a navigation
 * entry.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.teaminvite.MembersView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.icons.OsIconProvider
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.presenters.sharing.ManyGroupsSharedMembersPresenter
import java.text.MessageFormat
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ManyGroupsSharedMembersFragment : MvpAppCompatFragment(R.layout.many_groups_shared_members_layout),
    MembersView {
    private val args by navArgs<ManyGroupsSharedMembersFragmentArgs>()

    /**
     * Created lazily by moxyPresenter, so the navigation arguments are read only on first access.
     * The presenter gets the shared group ids and team members from those arguments.
     */
    private val presenter: ManyGroupsSharedMembersPresenter by moxyPresenter {
        ManyGroupsSharedMembersPresenter(
            args.sharedGroupIds,
            args.teamMembers
        )
    }

    private lateinit var callback: OnBackPressedCallback

    /**
     * The subtitle plural is chosen from sharedGroups.size. In English a count of 1 picks the
     * "one" form and 3 picks the "other" form.
     */
    override fun initSharedGroupsListView(sharedGroups: List<GroupItem>) {
        lifecycleScope.launchWhenStarted {
            val adapter = GroupsAdapter(sharedGroups)
            with(requireView().findViewById<RecyclerView>(ViewIds.shared_groups_list)!!) {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }
            requireView().findViewById<AppCompatTextView>(ViewIds.subtitle_text)!!.text =
                resources.getQuantityText(
                    R.plurals.you_have_success_shared_these_groups_with_your_team,
                    sharedGroups.size
                )
        }
    }

    override fun navigateDone() {
        requireActivity().finish()
    }

    /**
     * Makes the members title and list visible and binds them. They are hidden only by
     * hideMembersListAndSubtitle.
     */
    override fun initMembersListView(members: List<TeamMemberItem>) {
        lifecycleScope.launchWhenStarted {
            val dividerSpaceComponent =
                resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
            requireView().findViewById<AppCompatTextView>(ViewIds.invite_members_title)!!.visibility =
                View.VISIBLE
            with(requireView().findViewById<RecyclerView>(ViewIds.emails_list)!!) {
                visibility = View.VISIBLE
                val adapter = MembersAdapter(members)
                // The layout manager takes its context from the shared groups list rather than
                // from this list. Both lists sit in the same inflated view, so they share one
                // context.
                layoutManager = LinearLayoutManager(
                    requireView().findViewById<RecyclerView>(ViewIds.shared_groups_list)!!
                        .context
                )
                this.adapter = adapter
                // Decorations accumulate, so each call to this method adds another vertical gap of
                // team_entities_vertical_spacing between member rows.
                addItemDecoration(
                    SpacingItemDecoration(
                        0, dividerSpaceComponent
                    )
                )
            }
        }
    }

    override fun initDoneButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.done_button)!!
                .setOnClickListener {
                    presenter.onCloseClicked()
                }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the title and member list take no layout space and the
     * done button moves up.
     */
    override fun hideMembersListAndSubtitle() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.invite_members_title)!!.visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.emails_list)!!.visibility =
                View.GONE
        }
    }

    /**
     * The callback is registered with this fragment as its lifecycle owner. While it is enabled, a
     * back press calls onCancelClicked instead of the activity's default back handling.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callback =
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                presenter.onCancelClicked()
            }
        callback.isEnabled = true
    }

    /**
     * The callback is removed here before super.onDestroy. It was always assigned in onCreate, so
     * the lateinit field is set by this point.
     */
    override fun onDestroy() {
        callback.remove()
        super.onDestroy()
    }

    private class GroupsAdapter(private val groups: List<GroupItem>) :
        RecyclerView.Adapter<GroupViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            return GroupViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.multiple_group_picker_recycler_item, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return groups.size
        }

        /**
         * Each row shows the group icon, its title and a nested host count drawn from the wrapped
         * group object.
         */
        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            val group = groups[position]
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.imageView)!!.setImageDrawable(
                OsIconProvider.GroupIconFactory.create(
                    holder.itemView.context
                )
            )
            // MessageFormat fills the hosts_plurals pattern with countAllNestedHosts. Any singular
            // or plural choice therefore lives inside that string pattern, not in Android quantity
            // strings.
            val hostsCountOfGroup =
                MessageFormat.format(
                    holder.itemView.context.resources.getString(R.string.hosts_plurals),
                    group.group.countAllNestedHosts
                )
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.footer_text)!!.text =
                hostsCountOfGroup
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.header_text)!!.text =
                group.group.title
        }
    }

    private class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class MembersAdapter(private val members: List<TeamMemberItem>) :
        RecyclerView.Adapter<MemberViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            return MemberViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.invited_member_with_role_item_layout,
                        parent,
                        false
                    )
            )
        }

        override fun getItemCount(): Int {
            return members.size
        }

        /**
         * The email goes into member_email. The role string reuses the result_message text view of
         * the invited member row layout.
         */
        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            val itemData = members[position]
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.member_email)!!.text =
                itemData.email
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.result_message)!!.text =
                itemData.role
        }

        /**
         * Returns the position as the id. RecyclerView uses this only when stable ids are enabled,
         * and this code never turns them on.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    private class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
