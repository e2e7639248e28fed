/*
 * Backs the debug panel by editing debug-only state: the was_data_shared flag, the survey last
 * review date and group sharing, and by calling TermiusApplication.setRooted. Every action runs in
 * presenterScope, so unfinished work is cancelled when the presenter is destroyed.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft
import com.server.auditor.ssh.client.repositories.SurveyLastReviewDateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class DebugPanelPresenter : MvpPresenter<DebugView>() {

    private val insensitiveKeyValueRepository = AppSettings.getInstance().insensitiveKeyValueRepository
    /**
     * Shares the same settings store as the flag and is given the IO dispatcher.
     */
    private val reviewDateRepository = SurveyLastReviewDateRepository(
        insensitiveKeyValueRepository,
        Dispatchers.IO
    )

    override fun onFirstViewAttach() {
        viewState.initViews()
        presenterScope.launch {
            viewState.updateWasSharedFlagCheckbox(
                insensitiveKeyValueRepository.getBoolean("was_data_shared", false)
            )
        }
    }

    fun updateWasSharedFlag(value: Boolean) {
        presenterScope.launch {
            // A false value is only written when the flag has been stored before
            if (value || insensitiveKeyValueRepository.contains("was_data_shared")) {
                insensitiveKeyValueRepository.edit().putBoolean("was_data_shared", value)
                    .apply()
            }
        }
    }

    fun removeWasSharedFlag() {
        presenterScope.launch {
            insensitiveKeyValueRepository.edit().remove("was_data_shared").apply()
            // Clearing the checkbox fires its listener, which calls updateWasSharedFlag(false);
            // that write is skipped while the key is reported absent.
            viewState.updateWasSharedFlagCheckbox(false)
        }
    }

    fun onUnshareEverythingClicked() {
        presenterScope.launch {
            GroupDraft().unshareEverything()
        }
    }

    fun onRememberLastReviewDateClicked() {
        presenterScope.launch {
            reviewDateRepository.updateLastReviewDate(System.currentTimeMillis())
        }
    }

    fun onResetLastReviewDateClicked() {
        presenterScope.launch {
            // Passes no timestamp, unlike onRememberLastReviewDateClicked, which stores the
            // current time in milliseconds.
            reviewDateRepository.updateLastReviewDate()
        }
    }

    fun onSetRootedPressed() {
        presenterScope.launch {
            TermiusApplication.setRooted()
        }
    }
}
