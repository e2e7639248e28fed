/*
 * Counts down to an absolute end time given in Unix seconds, reporting the seconds left once per
 * second through a TimerCallback. startTimer cancels any earlier countdown, reports the first
 * value at once on the caller's thread, and then ticks in a coroutine launched in the given scope
 * on timerDispatcher. remainingSeconds is the shared state: each tick updates it,
 * getRemainingSeconds reads it, and cancel stops the job and sets it back to zero.
 */
package com.server.auditor.ssh.client.app.repo

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NewCryptoCodeTimerRepo(private val timerDispatcher: CoroutineDispatcher) {

    private var job: Job? = null

    /**
     * Can hold a negative value when endTime is already in the past.
     */
    private var remainingSeconds: Int = 0

    private fun nowSeconds(): Long {
        // unix time in sec
        return System.currentTimeMillis() / 1000
    }

    fun cancel() {
        job?.cancel()
        job = null
        remainingSeconds = 0;
    }

    fun getRemainingSeconds() : Int {
        return remainingSeconds
    }

    fun isRunning() : Boolean {
        return job?.isActive == true && job?.isCompleted == false
    }

    /**
     * @param coroutineScope - CoroutineScope to be used in timer
     * @param callback - timer tick callback
     * @param endTime - specifies end of the timer
     * */
    fun startTimer(coroutineScope: CoroutineScope, endTime: Long, callback: TimerCallback) {
        job?.cancel()
        var currentTime = nowSeconds()

        remainingSeconds = (endTime - currentTime).toInt()
        // This first tick fires even when the value is zero or negative, and it comes before the
        // coroutine decides whether to finish.
        callback.onTick(remainingSeconds)

        job = coroutineScope.launch(timerDispatcher) {
            if (!coroutineScope.isActive || remainingSeconds <= 0) {
                callback.onFinished()
                return@launch
            }
            // For example, with endTime three seconds ahead the callback gets onTick(3) at once,
            // then 2 and 1 a second apart, then onFinished when the difference reaches 0. If the
            // job is cancelled, delay throws, so onFinished is not called.
            delay(1000L)
            do {
                currentTime = nowSeconds()
                remainingSeconds = (endTime - currentTime).toInt()
                if (remainingSeconds > 0) {
                    callback.onTick(remainingSeconds)
                }
                if (!coroutineScope.isActive || remainingSeconds <= 0) {
                    callback.onFinished()
                    return@launch
                }
                delay(1000L)
            } while (true)
        }
    }

    companion object

    interface TimerCallback {
        fun onTick(seconds: Int)
        fun onFinished()
    }

}
