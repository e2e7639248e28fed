/*
 * Keeps one attempt counter for the current code and forwards the countdown's ticks and end to the
 * callback. resendCode cancels any running countdown first. Only a successful send resets the
 * counter to three and starts a new 600-second countdown; a failed send leaves the countdown
 * cancelled. onCodeVerificationResult spends an attempt on each wrong code and stops the countdown
 * when attempts run out or the code expired.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.app.repo.NewCryptoCodeTimerRepo
import com.server.auditor.ssh.client.app.repo.PasswordApiRepository
import com.server.auditor.ssh.client.app.repo.PasswordApiRepository.SendCodeResult
import kotlinx.coroutines.CoroutineScope

/**
 * The code of a forgotten password on the migration's forgot-password screen: sends it (again), counts
 * down its lifetime and reports what the check of an entered code found.
 */
class StaleItemsInteractor(
    private val callback: Callback,
    private val passwordApiRepository: PasswordApiRepository,
    private val timerRepo: NewCryptoCodeTimerRepo
) : NewCryptoCodeTimerRepo.TimerCallback {

    interface Callback {
        fun onPasswordSaved()
        fun showSendError(message: String)
        fun onNetworkError()
        fun onAttemptsRemaining(attempts: Int)
        fun onCodeError()
        fun showCodeExpiredError()
        fun onRetry()
        fun onProgressChanged(progress: Int)
        fun onProgressFinished()
    }

    /**
     * Starts at three before any send, and resendCode resets it to three only on success.
     */
    private var attemptsLeft = CODE_ATTEMPTS

    suspend fun resendCode(scope: CoroutineScope) {
        timerRepo.cancel()
        when (val result = passwordApiRepository.sendCode()) {
            is SendCodeResult.Success -> {
                attemptsLeft = CODE_ATTEMPTS
                callback.onPasswordSaved()
                // The deadline is in epoch seconds: a code sent at 1,000,000 s expires at
                // 1,000,600 s.
                timerRepo.startTimer(scope, System.currentTimeMillis() / 1000 + CODE_LIFETIME_SECONDS, this)
            }
            is SendCodeResult.Failed -> callback.showSendError(result.message)
            is SendCodeResult.NetworkError -> callback.onNetworkError()
        }
    }

    /** [result]: 0 the code was wrong, 1 it expired, else the check failed and may be retried. */
    suspend fun onCodeVerificationResult(result: Int) {
        when (result) {
            0 -> {
                // With three attempts, two wrong codes report 2 and then 1 left. The third reaches
                // 0, cancels the countdown and calls onCodeError.
                attemptsLeft--
                if (attemptsLeft > 0) {
                    callback.onAttemptsRemaining(attemptsLeft)
                } else {
                    timerRepo.cancel()
                    callback.onCodeError()
                }
            }
            1 -> {
                timerRepo.cancel()
                callback.showCodeExpiredError()
            }
            else -> callback.onRetry()
        }
    }

    override fun onTick(seconds: Int) {
        callback.onProgressChanged(seconds)
    }

    override fun onFinished() {
        callback.onProgressFinished()
    }

    companion object {
        private const val CODE_ATTEMPTS = 3
        private const val CODE_LIFETIME_SECONDS = 600L
    }
}
