/*
 * Marks the requested not-deleted snippets as shared, saves each one back on the IO dispatcher,
 * and then starts a full sync and notifies the callback.
 */
package com.server.auditor.ssh.client.snippets.interactors

import com.server.auditor.ssh.client.repositories.SnippetRepository
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ShareSnippetsInteractor(
    private val snippetDBRepository: SnippetRepository,
    private val syncServiceHelper: SyncServiceHelper,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: Callback
) {

    interface Callback {
        fun onSharingComplete()
    }

    suspend fun shareSnippets(ids: LongArray) {
        val dbItems = withContext(ioDispatcher) {
            snippetDBRepository.getNotDeletedSnippets()
        }
        val dbItemsSubList = dbItems.filter { ids.contains(it.idInDatabase) }
        // Each save switches to the IO dispatcher on its own, so snippets are written one after
        // another, and the sync starts only after every put has returned.
        dbItemsSubList.forEach { dbItem ->
            dbItem.isShared = true
            withContext(ioDispatcher) {
                snippetDBRepository.putSnippet(dbItem)
            }
        }
        syncServiceHelper.startFullSync()

        callback.onSharingComplete()
    }

}
