package com.server.auditor.ssh.client.synchronization

import com.server.auditor.ssh.client.app.repo.UserProfileApiRepository
import kotlinx.coroutines.runBlocking

/** Lets the sync service (a worker thread) load the account's profile through the suspending repository. */
class BulkAccountApiCoroutineHelper {

    fun requestBukAccountApiBlocking(repository: UserProfileApiRepository): UserProfileApiRepository.Result =
        runBlocking { repository.requestUserProfile() }
}
