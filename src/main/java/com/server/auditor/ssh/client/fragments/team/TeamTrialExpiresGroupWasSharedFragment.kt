/*
 * Shows the shared groups for the team trial expiry flow and a Done button. The presenter is built
 * from the sharedGroupId navigation argument and sends the rows through initView. The fragment
 * puts those rows into a RecyclerView through a private adapter that draws each group's icon,
 * title and nested host count. Done and back press both go to the presenter, which answers with
 * closeScreen, and closeScreen finishes the host activity once the fragment is started.
 */
package com.server.auditor.ssh.client.fragments.team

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
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialGroupsView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.icons.OsIconProvider.GroupIconFactory
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialExpiresSomeDaysWasSharedPresenter
import java.text.MessageFormat
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class TeamTrialExpiresGroupWasSharedFragment :
        MvpAppCompatFragment(R.layout.team_trial_expires_group_was_shared_fragment_layout),
        TeamTrialGroupsView {

    private val navArgs: TeamTrialExpiresGroupWasSharedFragmentArgs by navArgs()

    private val presenter by moxyPresenter {
        TeamTrialExpiresSomeDaysWasSharedPresenter(navArgs.sharedGroupId)
    }

    private lateinit var backPressedCallback: OnBackPressedCallback

    /**
     * Called by the presenter with the rows to show; backPressedCallback is assigned only in this
     * method, so it exists once initView has run.
     */
    override fun initView(items: List<GroupItem>) {
        val groupAdapter = GroupAdapter(items)
        with(requireView()) {
            // Resolved to whole pixels and passed as the second argument of the spacing decoration
            // below.
            val verticalSpacing = resources.getDimensionPixelSize(
                    R.dimen.team_entities_vertical_spacing
            )

            findViewById<RecyclerView>(ViewIds.group_list_view)!!.adapter = groupAdapter
            findViewById<RecyclerView>(ViewIds.group_list_view)!!.addItemDecoration(
                    SpacingItemDecoration(0, verticalSpacing)
            )
            findViewById<RecyclerView>(ViewIds.group_list_view)!!.layoutManager =
                    LinearLayoutManager(requireContext())
            findViewById<MaterialButton>(ViewIds.done_button)!!.setOnClickListener {
                presenter.onDoneButtonPressed()
            }

            // Back press does the same as Done; the outer this is needed because inside with(...)
            // this is the root View, and the fragment must be the callback's lifecycle owner.
            backPressedCallback = requireActivity().onBackPressedDispatcher
                    .addCallback(this@TeamTrialExpiresGroupWasSharedFragment) {
                        presenter.onDoneButtonPressed()
                    }
            backPressedCallback.isEnabled = true
        }
    }

    override fun closeScreen() {
        // Waits until the fragment is started before finishing the activity, and is dropped if the
        // fragment is destroyed first.
        lifecycleScope.launchWhenStarted { requireActivity().finish() }
    }

    override fun onDestroy() {
        backPressedCallback.remove()
        super.onDestroy()
    }

    /**
     * Shows the list from initView as given, one row per item, with no way to update it
     * afterwards.
     */
    private class GroupAdapter(
            private val items: List<GroupItem>
    ) : RecyclerView.Adapter<GroupViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself; parent is
            // passed only so the layout params are read.
            val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.shared_group_item_layout,
                    parent,
                    false
            )
            return GroupViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            val group = items[position]
            val data = group.group
            with(holder.itemView) {
                // Every row gets the same group icon, whatever group it shows.
                findViewById<AppCompatImageView>(ViewIds.swivel_check)!!.setImageDrawable(GroupIconFactory.create(context))
                val textPattern = context.resources.getString(R.string.hosts_plurals)
                // The pattern's placeholder, and any choice syntax the string contains, is filled
                // with the group's total of nested hosts, so a count of 3 fills the placeholder
                // with 3.
                val hostText = MessageFormat.format(textPattern, data.countAllNestedHosts)
                findViewById<AppCompatTextView>(ViewIds.footer_text)!!.text = hostText
                findViewById<AppCompatTextView>(ViewIds.header_text)!!.text = data.title
            }
        }
    }

    /**
     * Caches no child views, so onBindViewHolder looks up the icon and both texts on every bind.
     */
    private class GroupViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView)
}
