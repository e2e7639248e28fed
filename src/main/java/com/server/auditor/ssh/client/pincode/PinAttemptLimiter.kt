/*
 * Tracks failed PIN attempts and a lockout window whose length in minutes follows the Fibonacci
 * sequence. Both values are kept in SecureStorage as decimal strings. The counter and last attempt
 * time live in the companion object, so every instance shares them. restoreState reloads them,
 * stopLockout records a failure, and startLockout zeroes both. The lockout ends
 * computeLockoutMinutes minutes after lastAttemptTime.
 */
package com.server.auditor.ssh.client.pincode

import android.os.SystemClock
import com.server.auditor.ssh.client.keystore.storage.SecureStorage
import okhttp3.internal.toLongOrDefault

class PinAttemptLimiter(private val keyValueStorage: SecureStorage) : PinScreenContract.LockoutTimer {
    override fun startLockout() {
        failedAttempts = 0
        keyValueStorage.putBytes(
            KEY_PIN_CODE_LOCK_TIMEOUT_MULTIPLIER,
            failedAttempts.toString().toByteArray()
        )
        lastAttemptTime = 0L
        keyValueStorage.putBytes(KEY_PIN_CODE_LOCK_TIME, lastAttemptTime.toString().toByteArray())
    }

    override fun stopLockout() {
        // Each call raises the count and stamps elapsedRealtime, the since-boot clock, so the
        // window restarts from now.
        failedAttempts++
        keyValueStorage.putBytes(
            KEY_PIN_CODE_LOCK_TIMEOUT_MULTIPLIER,
            failedAttempts.toString().toByteArray()
        )
        lastAttemptTime = SystemClock.elapsedRealtime()
        keyValueStorage.putBytes(KEY_PIN_CODE_LOCK_TIME, lastAttemptTime.toString().toByteArray())
    }

    override fun isLockedOut(): Boolean =
        SystemClock.elapsedRealtime() < PinAttemptLimiter.getLockoutMillis()

    override fun getLockoutDuration(): Long =
        PinAttemptLimiter.getLockoutMillis() - lastAttemptTime

    override fun getLockoutRemaining(): Long =
        (PinAttemptLimiter.getLockoutMillis() - SystemClock.elapsedRealtime()) / 1000

    fun restoreState() {
        val fa =
            keyValueStorage.getBytes(
                KEY_PIN_CODE_LOCK_TIMEOUT_MULTIPLIER,
                "0".toByteArray()
            )
        // Unlike the Long read below, toInt has no fallback and throws on non-numeric stored text.
        failedAttempts = String(fa).toInt()
        val lat =
            keyValueStorage.getBytes(KEY_PIN_CODE_LOCK_TIME, DEFAULT_LOCK_TIME.toString().toByteArray())
        lastAttemptTime = String(lat).toLongOrDefault(0L)
        // elapsedRealtime restarts at reboot, so a stored time ahead of the clock is reset to
        // DEFAULT_LOCK_TIME and the window is measured from boot.
        if (lastAttemptTime > SystemClock.elapsedRealtime() && failedAttempts > 0) {
            lastAttemptTime = DEFAULT_LOCK_TIME
            keyValueStorage.putBytes(KEY_PIN_CODE_LOCK_TIME, lastAttemptTime.toString().toByteArray())
        }
    }

    companion object {
        private var failedAttempts = 0
        private var lastAttemptTime = DEFAULT_LOCK_TIME

        private const val KEY_PIN_CODE_LOCK_TIME = "6C6F636B65645F74696D655F6B6579"
        private const val KEY_PIN_CODE_LOCK_TIMEOUT_MULTIPLIER = "6C6F636B5F74696D655F6D756C7469706C6965725F6B6579"

        private const val DEFAULT_LOCK_TIME = 0L
        private const val MAX_FAILED_ATTEMPTS = 100

        private val computeLockoutMinutes: Int
            get() {
                if (failedAttempts <= 0) {
                    return 0
                }
                // The mapped pairs yield 1, 2, 3, 5, 8 and so on, so 4 failures give elementAt(3)
                // = 5 minutes.
                val fibonacci = generateSequence(1 to 1) { it.second to it.first + it.second }
                    .map { it.second }
                return fibonacci.elementAt(failedAttempts - 1)
            }

        private fun getLockoutMillis(): Long {
            return lastAttemptTime + computeLockoutMinutes * 60000L
        }
    }
}
