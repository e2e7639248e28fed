/*
 * A suspending callback that binds the given groups into the create-default fragment's shared
 * groups list. It sets a new picker adapter and a vertical LinearLayoutManager on the same
 * RecyclerView.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import kotlinx.coroutines.CoroutineScope

// Fills the shared groups list with the given groups.
internal class ShowSharedGroupsList(
    private val groups: List<GroupItem>,
    private val fragment: CreateDefaultSharedGroupFragment
) : suspend (CoroutineScope) -> Unit {
    /**
     * Expects the fragment's view to exist, because with a null view the non-null casts to
     * RecyclerView throw.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Each call replaces any earlier adapter with one built from the full groups list, with no
        // item-by-item update.
        val adapter = CreateDefaultSharedGroupFragment.GroupPickerAdapter(groups)
        (fragment.view?.findViewById<View>(R.id.shared_groups_list) as RecyclerView).adapter = adapter
        (fragment.view?.findViewById<View>(R.id.shared_groups_list) as RecyclerView).layoutManager =
            LinearLayoutManager((fragment.view?.findViewById<View>(R.id.shared_groups_list) as RecyclerView).context)
    }
}
