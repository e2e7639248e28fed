/*
 * Lets the user search groups and pick several to share. Selection lives in a LongSparseArray that
 * maps group id to a flag. Toggling flips the flag, and confirming sends the ids whose flag is
 * true to the share screen. Each search result refreshes the list and the share button.
 */
package com.server.auditor.ssh.client.presenters.sharing

import android.util.LongSparseArray
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.teaminvite.ShareView
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.groups.SearchGroupsInteractor
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

class MultipleGroupPickerPresenter : MvpPresenter<ShareView>(),
    SearchGroupsInteractor.SearchGroupsCallback {

    private val groupsInteractor = SearchGroupsInteractor(
        ServiceLocator.getInstance().groupDBRepository,
        Dispatchers.IO,
        this
    )

    /**
     * Keys are never removed. Deselecting stores false, so readers must check the value, not just
     * the key.
     */
    private val selectedGroups = LongSparseArray<Boolean>()

    override fun onFirstViewAttach() {
        viewState.initViews(selectedGroups)
        // An empty query runs the first search for the initial list.
        onUpdateSearchQuery("")
    }

    override fun onSearchResults(resultList: List<GroupItem>) {
        viewState.updateList(resultList)
        updateShareButtonState()
    }

    fun onBackPressed() {
        viewState.navigateBack()
    }

    fun onConfirmPressed() {
        viewState.navigateShare(collectSelectedIds())
    }

    fun onGroupToggled(groupId: Long) {
        // An id not yet seen defaults to false. Toggling id 7 twice stores true, then false.
        val selected = selectedGroups.get(groupId, false)
        selectedGroups.put(groupId, !selected)
        updateShareButtonState()
    }

    fun onUpdateSearchQuery(query: String) {
        presenterScope.launch {
            groupsInteractor.startSearchGroups(query)
        }
    }

    /**
     * Walks every stored key and keeps those mapped to true. For example, {3: true, 5: false, 8:
     * true} gives [3, 8].
     */
    private fun collectSelectedIds(): LongArray {
        val selectedIds = mutableListOf<Long>()
        for (i in 0 until selectedGroups.size()) {
            val key = selectedGroups.keyAt(i)
            val item = selectedGroups.get(key)
            if (item) {
                selectedIds.add(key)
            }
        }
        return selectedIds.toLongArray()
    }

    private fun updateShareButtonState() {
        presenterScope.launch {
            // An empty selection disables sharing, so confirming with nothing picked is blocked in
            // the view.
            if (collectSelectedIds().isEmpty()) {
                viewState.disableShareButton()
            } else {
                viewState.enableShareButton()
            }
        }
    }
}
