/*
 * A suspending callback that binds groups into the many-groups fragment's view. The list gets a
 * new adapter and a vertical LinearLayoutManager. The subtitle's plural form comes from
 * groups.size, so in English 1 group picks the "one" text and 3 groups pick the "other" text.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import kotlinx.coroutines.CoroutineScope

// Fills the shared groups list and shows a subtitle matching the number of groups.
internal class ShowManyGroupsSharedList(
    private val groups: List<GroupItem>,
    private val fragment: ManyGroupsSharedInvitationsFragment
) : suspend (CoroutineScope) -> Unit {
    /**
     * Expects the fragment's view to exist, because with a null view every non-null cast below
     * throws.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A new adapter over the whole groups list replaces any earlier one on every call.
        val adapter = ManyGroupsSharedInvitationsFragment.GroupsRecyclerAdapter(groups)
        (fragment.view?.findViewById<View>(R.id.shared_groups_list) as RecyclerView).layoutManager =
            LinearLayoutManager((fragment.view?.findViewById<View>(R.id.shared_groups_list) as RecyclerView).context)
        (fragment.view?.findViewById<View>(R.id.shared_groups_list) as RecyclerView).adapter = adapter
        (fragment.view?.findViewById<View>(R.id.subtitle_text) as AppCompatTextView).text =
            fragment.resources.getQuantityText(
                R.plurals.you_have_success_shared_these_groups_with_your_team,
                groups.size
            )
    }
}
