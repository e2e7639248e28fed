package com.server.auditor.ssh.client.fragments.userprofile

import com.server.auditor.ssh.client.app.ServiceLocator

/**
 * Requests the user profile when logged in and it was not loaded yet
 */
class UserProfileSyncFunction(private val alreadyLoaded: Boolean) : (Boolean) -> Unit  {

    fun refreshUserProfile(loggedIn : Boolean) {
        if (loggedIn && !alreadyLoaded)
            ServiceLocator.getInstance().getUserProfileService().getUserProfile()
    }

    override fun invoke(loggedIn: Boolean) {
        refreshUserProfile(loggedIn)
    }
}
