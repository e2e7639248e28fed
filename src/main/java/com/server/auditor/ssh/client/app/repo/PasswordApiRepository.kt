/*
 * Turns a forgot-password request into one call that takes the e-mail from the stored API key's
 * username, and folds the four outcomes of ResetPasswordRepository into three.
 */
package com.server.auditor.ssh.client.app.repo

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.sync.encryption.ResetPasswordRepository
import com.server.auditor.ssh.client.sync.encryption.ResetPasswordRepository.ResetPasswordResult
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Asks the server to mail the code of a forgotten password to the signed-in account (the migration's
 * forgot-password screen), over the password reset request.
 */
class PasswordApiRepository(
    restApiClientFactory: SyncRestInterfaceFactory,
    networkDispatcher: CoroutineDispatcher,
    jsonConverter: Gson
) {
    private val resetPasswordRepository = ResetPasswordRepository(restApiClientFactory, networkDispatcher, jsonConverter)

    sealed class SendCodeResult {
        object Success : SendCodeResult()
        class Failed(val message: String) : SendCodeResult()
        object NetworkError : SendCodeResult()
    }

    suspend fun sendCode(): SendCodeResult {
        // With no stored API key or username nothing is sent, and the result is Failed with an
        // empty message.
        val email = AppSettings.getInstance().apiKey?.username ?: return SendCodeResult.Failed("")
        // An Error outcome becomes Failed with the exception's localized message, or an empty one
        // when that is null, so only NetworkError stays apart from a refusal.
        return when (val result = resetPasswordRepository.resetPassword(email)) {
            is ResetPasswordResult.Success -> SendCodeResult.Success
            is ResetPasswordResult.Failed -> SendCodeResult.Failed(result.error)
            is ResetPasswordResult.NetworkError -> SendCodeResult.NetworkError
            is ResetPasswordResult.Error -> SendCodeResult.Failed(result.exception.localizedMessage ?: "")
        }
    }
}
