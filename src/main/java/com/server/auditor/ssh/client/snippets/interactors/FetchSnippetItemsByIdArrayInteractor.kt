/*
 * Loads all not-deleted snippets on the IO dispatcher, keeps those whose database id is in the
 * requested array, turns them into SnippetItem objects and passes the list to the callback.
 */
package com.server.auditor.ssh.client.snippets.interactors

import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.repositories.SnippetRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class FetchSnippetItemsByIdArrayInteractor(
    private val snippetDBRepository: SnippetRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: Callback
) {

    interface Callback {
        fun onSnippetsFetched(snippets: List<SnippetItem>)
    }

    suspend fun fetchSnippets(ids: LongArray) {
        val dbItems = withContext(ioDispatcher) {
            snippetDBRepository.getNotDeletedSnippets()
        }
        // Output order follows the repository list, not the ids array; ids with no match are
        // dropped, and an empty array gives an empty list.
        val dbItemsSubList = dbItems.filter { ids.contains(it.idInDatabase) }
        val items = dbItemsSubList.map { dbItem ->
            SnippetItem(dbItem.title, dbItem.expression, dbItem.idInDatabase)
        }

        callback.onSnippetsFetched(items)
    }

}
