package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel

// The master password prompt of the main window: the window asks it to log in again with the password
// (and the 2FA code) and it answers through MainView.
interface MasterPasswordView {

    fun login(username: String, encodedPassword: ByteArray)

    fun accept2Fa(code: String)

    fun attachMainView(mainView: MainView)

    interface MainView {
        fun showLoading()
        fun hideLoading()
        fun showErrorDialog(message: String?)
        fun showBlockedError(errorCode: Int?)
        fun showKeyGenerationError(message: String)
        fun showScheduledDeletion(message: String)
        fun openMainScreen()
        fun onAuthProgressHidden()
        fun onAuthRequired()
        fun onAuthyTokenError(model: AuthyTokenErrorModel)
        fun onKeyRequested(message: String?)
        fun onPasswordRequired(prompt: String?)
        fun onCryptoMigrationThrottled(retryAfter: Int?)
        fun resetRequestFlags()
        fun startKeyRequest(message: String?)
        fun cancelKeyRequest()
    }
}
