package com.server.auditor.ssh.client.interactors.account

import com.server.auditor.ssh.client.username.CheckUsernameApiRepo
import com.server.auditor.ssh.client.username.CheckUsernameApiRepo.CheckUsernameResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The account behind a Google sign-in: its e-mail is checked on the server; the account's data stays
 * encrypted with its password, so the screen then asks for (or lets the user set) that password.
 */
class AccountInteractor(
    private val checkUsernameApiRepo: CheckUsernameApiRepo,
    private val callback: Callback
) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Called from the Firebase listener (not a coroutine) with the Google ID token and the e-mail. */
    fun loginWithGoogleToken(token: String, email: String) {
        scope.launch {
            when (checkUsernameApiRepo.checkUsername(email)) {
                is CheckUsernameResult.Success -> {
                    callback.onAccountRequestFinished()
                    callback.onAccountChecked(true, email)
                }
                is CheckUsernameResult.Failed,
                is CheckUsernameResult.ThrottlingError,
                is CheckUsernameResult.Error -> callback.onAccountRequestFailed()
            }
        }
    }

    interface Callback {
        fun onAccountChecked(isEncryptionRequired: Boolean, email: String)
        fun onAccountRequestFinished()
        fun onAccountRequestFailed()
    }
}
