package com.server.auditor.ssh.client.presenters.sso

import com.server.auditor.ssh.client.username.CheckUsernameApiRepo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// The Google sign-in of the welcome screen: once Firebase gives the account's ID token and email, the email
// decides the way on: still free -> a new account (registration), taken -> the login with that email.
class SsoPresenter(
    private val checkUsernameApiRepo: CheckUsernameApiRepo,
    private val callback: SsoCallback
) {

    interface SsoCallback {
        fun onSsoResult(isNewUser: Boolean, email: String)
        fun onError(error: String)
    }

    private val scope = MainScope()

    fun signIn(token: String, email: String) {
        scope.launch {
            when (val result = checkUsernameApiRepo.checkUsername(email)) {
                is CheckUsernameApiRepo.CheckUsernameResult.Success -> callback.onSsoResult(result.isAvailable, email)
                is CheckUsernameApiRepo.CheckUsernameResult.Failed -> callback.onError(result.error)
                is CheckUsernameApiRepo.CheckUsernameResult.ThrottlingError -> callback.onError(result.message)
                is CheckUsernameApiRepo.CheckUsernameResult.Error -> callback.onError(result.exception.message ?: result.exception.toString())
            }
        }
    }
}
