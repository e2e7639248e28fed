package com.server.auditor.ssh.client.presenters

import android.text.TextUtils
import android.util.Patterns
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.interactor.TwoFactorPhoneRegistrationInteractor
import com.server.auditor.ssh.client.auth.RequireTwoFactorAuthPhoneNumberView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class RequireTwoFactorAuthPhoneNumberPresenter(private val token: String) :
    MvpPresenter<RequireTwoFactorAuthPhoneNumberView>(), TwoFactorPhoneRegistrationInteractor.Callback {
    private val interactor =
        TwoFactorPhoneRegistrationInteractor(AppServices.userProfileSaver, this)

    private fun isPhoneNumberFormatValid(phoneNumberValue: String): Boolean {
        return !TextUtils.isEmpty(phoneNumberValue) && Patterns.PHONE.matcher(phoneNumberValue)
            .matches()
    }

    override fun onPhoneRegistrationUnexpectedError() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showError("Unexpected error")
        }
    }

    override fun onPhoneRegistrationFailed(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showError(message)
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            RequireTwoFactorAuthActivity.getFlowState().onScreenShown()
            viewState.initView()
        }
    }

    override fun onPhoneRegistrationSuccessful(token: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.onPhoneNumberRegistered()
        }
    }

    override fun onPhoneRegistrationNetworkError() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showError("Network error")
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    fun onConfirmButtonClicked(phoneValue: String) {
        presenterScope.launch {
            if (isPhoneNumberFormatValid(phoneValue)) {
                viewState.showProgress()
                interactor.registerPhoneNumber(phoneValue, token)
            } else {
                viewState.showError("Incorrect format")
            }
        }
    }

    companion object
}
