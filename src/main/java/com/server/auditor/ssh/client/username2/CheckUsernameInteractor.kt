/*
 * Asks the username API repo whether a username is free and reports through the callback:
 * availability together with the email on success, and an error message otherwise.
 */
package com.server.auditor.ssh.client.username2

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.username.CheckUsernameApiRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CheckUsernameInteractor(private val checkUsernameApiRepository: CheckUsernameApiRepo, private val callback: CheckUsernameCallback) {

    /**
     * Failed and ThrottlingError pass the repo's own text through, while Error shows a generic
     * incorrect-format message.
     */
    suspend fun checkUsername(username: String, email: String) {
        when (val result = checkUsernameApiRepository.checkUsername(username)) {
            is CheckUsernameApiRepo.CheckUsernameResult.Success -> {
                callback.showUsernameResult(result.isAvailable, email)
            }

            is CheckUsernameApiRepo.CheckUsernameResult.Failed -> {
                callback.showError(result.error)
            }

            is CheckUsernameApiRepo.CheckUsernameResult.ThrottlingError -> {
                callback.showError(result.message)
            }

            is CheckUsernameApiRepo.CheckUsernameResult.Error -> {
                callback.showError(TermiusApplication.getTermiusAppContext().getString(R.string.error_incorrect_format))
            }
        }
    }


    /**
     * Starts checkUsername on the Default dispatcher and returns at once, so the callback is
     * invoked off the main thread; the token argument is used as the username.
     */
    fun checkUsernameBlocking(token: String, email: String){
        val job = SupervisorJob()
        CoroutineScope(Dispatchers.Default + job).launch {
            checkUsername(token, email)
        }
    }

    interface CheckUsernameCallback {
        fun showUsernameResult(isUsernameAvailable: Boolean, email: String)
        fun showError(errorMessage: String)
    }
}
