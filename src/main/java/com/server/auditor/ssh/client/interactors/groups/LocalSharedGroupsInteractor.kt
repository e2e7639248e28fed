/*
 * Collects the database ids of root groups marked shared and passes them to the callback as a
 * LongArray.
 */
package com.server.auditor.ssh.client.interactors.groups

import com.server.auditor.ssh.client.repositories.GroupDBRepository

class LocalSharedGroupsInteractor(
    private val groupDBRepository: GroupDBRepository,
    private val callback: LocalSharedGroupsCallback
) {

    interface LocalSharedGroupsCallback {
        fun onLocalIdsLoaded(localShares: LongArray)
    }

    /**
     * The query runs on the caller's dispatcher, unlike the other interactors.
     */
    suspend fun getLocalIdsOfSharedGroups() {
        val allGroups = groupDBRepository.listAvailableRootGroups()
        // An empty array is still delivered when nothing is shared.
        val localIds = allGroups.filter { it.isShared }.map { it.idInDatabase }.toLongArray()
        callback.onLocalIdsLoaded(localIds)
    }

}
