/*
 * Shows a searchable list of groups that the user can tick for sharing, acting as the passive view
 * for MultipleGroupPickerPresenter. The presenter drives the screen through the ShareView
 * callbacks: initViews builds the adapter and wires the search box, back and share buttons, and
 * updateList then fills the adapter with filtered results. User actions flow back as presenter
 * calls (toggle, query change, back, confirm), and the presenter answers by enabling or disabling
 * the share button or navigating. Each callback runs inside launchWhenStarted, so view work waits
 * until the fragment is at least started and its view exists.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.text.Editable
import android.text.TextWatcher
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.teaminvite.ShareView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SwivelCheckView
import com.server.auditor.ssh.client.presenters.sharing.MultipleGroupPickerPresenter
import com.server.auditor.ssh.client.icons.OsIconProvider
import java.text.MessageFormat
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ShareMultipleGroupsWithSearch: MvpAppCompatFragment(R.layout.multiple_group_sharing_picker_layout), ShareView {
    /**
     * Compile-time aliases for the resource ids used here, so lookups in the fragment and the
     * nested adapter share one set of names.
     */
    private object ViewIds {
        const val back_button = R.id.back_button
        const val pick_groups_list = R.id.pick_groups_list
        const val share_groups_button = R.id.share_groups_button
        const val query_input = R.id.query_input
        const val footer_text = R.id.footer_text
        const val header_text = R.id.header_text
        const val imageView = R.id.imageView
        const val swivel_check = R.id.swivel_check
    }

    /**
     * moxyPresenter ties the presenter's lifetime to the Moxy delegate rather than to this view
     * instance, so it can outlive a view recreation and call initViews again.
     */
    private val presenter: MultipleGroupPickerPresenter by moxyPresenter {
        MultipleGroupPickerPresenter()
    }

    /**
     * Assigned only in initViews; updateList reads it, so initViews must have run first or access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: GroupsAdapter

    override fun enableShareButton() {
        // Suspends until the lifecycle reaches STARTED, which is why requireView here does not
        // fail when the presenter calls in early.
        lifecycleScope.launchWhenStarted {
            requireView()
                .findViewById<MaterialButton>(ViewIds.share_groups_button)!!
                .isEnabled = true
        }
    }

    override fun disableShareButton() {
        lifecycleScope.launchWhenStarted {
            requireView()
                .findViewById<MaterialButton>(ViewIds.share_groups_button)!!
                .isEnabled = false
        }
    }

    override fun navigateShare(
        groupIdArray: LongArray
    ) {
        // The selected database ids go to the processing screen as a navigation argument.
        lifecycleScope.launchWhenStarted {
            val action = ShareMultipleGroupsWithSearchDirections
                .actionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment(
                    groupIdArray
                )
            findNavController().navigate(action)
        }
    }

    /**
     * The whole list is replaced and fully redrawn; stable ids let RecyclerView match rows to the
     * same groups across the change.
     */
    override fun updateList(items: List<GroupItem>) {
        lifecycleScope.launchWhenStarted {
            adapter.list.clear()
            adapter.list.addAll(items)
            adapter.notifyDataSetChanged()
        }
    }

    override fun navigateBack() {
        lifecycleScope.launchWhenStarted {
            // navigateUp returns false when there is no destination to go up to, in which case the
            // hosting activity is closed instead.
            if (!findNavController().navigateUp()) {
                requireActivity().finish()
            }
        }
    }

    override fun initViews(selectedGroupIdArray: LongSparseArray<Boolean>) {
        lifecycleScope.launchWhenStarted {
            // The selection array is passed by reference; the adapter only reads it, so rows show
            // whatever it holds at bind time, while taps are reported to the presenter.
            adapter = GroupsAdapter(selectedGroupIdArray) {
                presenter.onGroupToggled(it)
            }
            requireView().findViewById<RecyclerView>(ViewIds.pick_groups_list)!!.also {
                it.adapter = adapter
                it.layoutManager = LinearLayoutManager(it.context)
            }

            requireView().findViewById<TextView>(ViewIds.query_input)!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // A null Editable is sent as an empty query.
                    presenter.onUpdateSearchQuery(editable?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setOnClickListener {
                presenter.onBackPressed()
            }

            requireView().findViewById<MaterialButton>(ViewIds.share_groups_button)!!.setOnClickListener {
                presenter.onConfirmPressed()
            }
        }
    }

    /**
     * Adapter whose list is filled from outside via updateList; selection state lives in the
     * shared array, not in the items.
     */
    private class GroupsAdapter(
        private val selectedGroupIdArray: LongSparseArray<Boolean>,
        private val onToggleItemId: (itemId: Long) -> Unit
    ) : RecyclerView.Adapter<GroupViewHolder>() {
        val list: ArrayList<GroupItem> = arrayListOf()

        init {
            // Item ids are the groups' database ids, supplied by getItemId.
            setHasStableIds(true)
        }

        fun isItemSelected(position: Int): Boolean {
            val id = list[position].group.idInDatabase
            // Ids missing from the array count as unselected because of the false default.
            return selectedGroupIdArray.get(id, false)
        }

        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            val model = list[position].group
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.imageView)!!
                .setImageDrawable(OsIconProvider.GroupIconFactory.create(holder.itemView.context))
            // The string is used as a MessageFormat pattern with the nested host count as argument
            // 0, e.g. 3 for a group holding three hosts in total.
            val hostCountString = holder.itemView.context.resources.getString(R.string.hosts_plurals)
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.footer_text)!!
                .text = MessageFormat.format(hostCountString, model.countAllNestedHosts)
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.header_text)!!
                .text = model.title
            holder.itemView.findViewById<SwivelCheckView>(ViewIds.swivel_check)!!
                .setChecked(this.isItemSelected(position), false)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.multiple_group_picker_recycler_item,
                parent,
                false
            )
            return GroupViewHolder(view).also {
                // One listener serves both the row and the check view, so a tap on either toggles
                // once.
                val checkListener = View.OnClickListener { _ ->
                    toggleItem(it)
                }
                view.setOnClickListener(checkListener)
                view.findViewById<SwivelCheckView>(ViewIds.swivel_check)!!.setOnClickListener(checkListener)
            }
        }

        fun toggleItem(holder: GroupViewHolder) {
            // The position is read at click time, so it matches the current list even after
            // filtering moved the row.
            val position = holder.bindingAdapterPosition
            holder.itemView.findViewById<SwivelCheckView>(ViewIds.swivel_check)!!.toggle()
            // The check view flips immediately, and the presenter gets the group's database id
            // rather than the row position.
            onToggleItemId(getItemId(position))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun getItemId(position: Int): Long {
            return list[position].group.idInDatabase
        }
    }

    private class GroupViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
