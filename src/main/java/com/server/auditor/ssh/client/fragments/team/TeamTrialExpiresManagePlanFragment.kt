/*
 * Shows the screen for a team trial that is about to expire: a line with the days left, the shared
 * groups, the team members and buttons to switch to a team plan or decide later. The presenter is
 * built from the navigation argument and drives the screen through the view callbacks. initView
 * must run first, because it creates the members adapter and the back handler that the other
 * methods and onDestroy use. Every later UI update runs inside launchWhenStarted, so a call made
 * while the fragment is not started waits until it starts again.
 */
package com.server.auditor.ssh.client.fragments.team

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.AlertDialog
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.BuildConfig
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialMembersView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.icons.OsIconProvider
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.navigation.InviteMemberViewHolder
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialExpiresSomeDaysManagePlanPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.text.MessageFormat

class TeamTrialExpiresManagePlanFragment : MvpAppCompatFragment(R.layout.team_trial_expires_manage_plan_fragment),
    TeamTrialMembersView {

    private val navArgs: TeamTrialExpiresManagePlanFragmentArgs by navArgs()

    /**
     * The factory reads navArgs only when the presenter is first created, so the argument bundle
     * must already be attached to the fragment by then.
     */
    private val presenter by moxyPresenter(factory = {
        TeamTrialExpiresSomeDaysManagePlanPresenter(navArgs.daysUntilExpires)
    })

    /**
     * Assigned in initView; updateMembersList reads it, so calling that before initView fails when
     * the coroutine runs.
     */
    private lateinit var membersAdapter: MembersAdapter

    /**
     * Set in initView and removed in onDestroy, so initView has to run before the fragment is
     * destroyed.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun initView(list: List<GroupItem>, daysUntilExpires: Long) {
        // The day count is passed as a format argument of the string resource.
        val translatedDaysFormat = getString(R.string.team_trial_expires_five_days_label, daysUntilExpires)
        requireView().findViewById<AppCompatTextView>(ViewIds.expires_info_subtitle)!!.text = translatedDaysFormat

        // The same vertical spacing is used for both lists; the horizontal spacing is 0.
        val spacing = resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
        requireView().findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.adapter = GroupsAdapter(list)
        requireView().findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.addItemDecoration(
            SpacingItemDecoration(0, spacing)
        )
        requireView().findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.layoutManager =
            LinearLayoutManager(requireContext())

        // The spinner stays visible until the presenter calls hideMembersProgress, whether the
        // fetch succeeds or fails.
        requireView().findViewById<ProgressWheel>(ViewIds.team_members_fetching_progress)!!.visibility = View.VISIBLE

        membersAdapter = MembersAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.team_members_list)!!.layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(ViewIds.team_members_list)!!.addItemDecoration(
            SpacingItemDecoration(0, spacing)
        )
        requireView().findViewById<RecyclerView>(ViewIds.team_members_list)!!.adapter = membersAdapter

        // The resource text holds HTML markup, which fromHtml turns into styled text for the
        // subtitle.
        requireView().findViewById<AppCompatTextView>(ViewIds.manage_billing_subtitle)!!.text = HtmlCompat.fromHtml(
            getString(R.string.team_trial_expires_manage_billing_label),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        requireView().findViewById<MaterialButton>(ViewIds.account_management_button)!!.setOnClickListener {
            presenter.onSwitchToTeamButtonPressed()
        }

        requireView().findViewById<MaterialButton>(ViewIds.decide_later_button)!!.setOnClickListener {
            presenter.onDecideLaterButtonPressed()
        }

        // Tied to this fragment as lifecycle owner, so the callback only acts while the fragment
        // is active. Back then does the same as the decide-later button instead of the default
        // back navigation.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onDecideLaterButtonPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun openAccountManagementInBrowser() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(Intent.ACTION_VIEW)
            // With no stored API key the coroutine ends here, so neither the browser nor a dialog
            // opens.
            val apiKey = AppSettings.getInstance().getApiKey() ?: return@launchWhenStarted
            // The page URL is built from the account management address in the build config and
            // the account's username.
            val uriString = getString(
                R.string.billing_address_with_email,
                BuildConfig.ACCOUNT_MANAGEMENT,
                apiKey.username
            )
            intent.data = Uri.parse(uriString)
            val activity = activity

            // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI.
            // The dialog then shows the URL so the user can still see where to go.
            if (activity != null && intent.resolveActivity(activity.packageManager) != null) {
                startActivity(intent)
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(uriString)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    override fun updateMembersList(list: List<TeamMember>) {
        lifecycleScope.launchWhenStarted {
            // The whole contents are replaced, not merged, so list entries from an earlier call do
            // not stay.
            membersAdapter.members.clear()
            membersAdapter.members.addAll(list)
            // A full refresh rebinds every visible row, because the change covers the whole list.
            membersAdapter.notifyDataSetChanged()
        }
    }

    override fun showNetworkErrorDuringTeamMembersFetching() {
        lifecycleScope.launchWhenStarted {
            // Sets the network message text. showMembersError only makes this view visible and
            // keeps whatever text it already has.
            requireView().findViewById<AppCompatTextView>(ViewIds.team_members_error)!!.text =
                requireActivity().getString(R.string.network_is_unreachable)
            requireView().findViewById<AppCompatTextView>(ViewIds.team_members_error)!!.visibility = View.VISIBLE
        }
    }

    override fun hideMembersProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(ViewIds.team_members_fetching_progress)!!.visibility = View.GONE
        }
    }

    override fun showMembersError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.team_members_error)!!.visibility = View.VISIBLE
        }
    }

    override fun closeScreen() {
        lifecycleScope.launchWhenStarted {
            // Finishes the hosting activity, so the whole screen closes, not only this fragment.
            requireActivity().finish()
        }
    }

    override fun onDestroy() {
        // Removes the back handler that initView registered before the fragment is torn down.
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    private class GroupsAdapter(private val items: List<GroupItem>) : RecyclerView.Adapter<SharedGroupViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedGroupViewHolder {
            return SharedGroupViewHolder(
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shared_group_item_layout, parent, false)
            )
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: SharedGroupViewHolder, position: Int) {
            val group = items[position].group
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.swivel_check)!!.setImageDrawable(
                OsIconProvider.GroupIconFactory.create(holder.itemView.context)
            )
            // The resource string is used as a MessageFormat pattern, with the group's nested host
            // count as argument 0. For example, a count of 3 is put in place of the {0}
            // placeholder.
            val hostCountText = MessageFormat.format(
                holder.itemView.context.resources.getString(R.string.hosts_plurals),
                group.countAllNestedHosts
            )
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.footer_text)!!.text = hostCountText
            // The header shows the group title and the footer shows the host count line.
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.header_text)!!.text = group.title
        }
    }

    private class SharedGroupViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds the members shown in the list. updateMembersList fills it and then asks it to redraw.
     */
    private class MembersAdapter : RecyclerView.Adapter<InviteMemberViewHolder>() {

        /**
         * Changed in place by updateMembersList; the adapter keeps no other copy of the data.
         */
        val members = ArrayList<TeamMember>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteMemberViewHolder {
            return InviteMemberViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.team_trial_expired_member_item_layout, parent, false)
            )
        }

        override fun getItemCount(): Int = members.size

        override fun onBindViewHolder(holder: InviteMemberViewHolder, position: Int) {
            val member = members[position]
            // Each member row shows only the member's email.
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.member_email)!!.text = member.email
        }
    }
}
